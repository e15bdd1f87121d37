/*
 * Home-screen categories, each with an id and a name; an absent list parses as empty.
 */
package cz.garrolix.android.entities.homescreen

data class CategoryList(val categories: List<Category> = emptyList()) {
    data class Category(val id: String, val name: String)
}
