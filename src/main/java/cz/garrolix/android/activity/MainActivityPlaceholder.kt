package cz.garrolix.android.activity

// TEMP placeholder until MainActivity is merged: drop this file on merge.
class MainActivity : android.app.Activity() { companion object { fun getIntent(context: android.content.Context, intent: android.content.Intent) = android.content.Intent(context, MainActivity::class.java) } }
