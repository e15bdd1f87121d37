package cz.garrolix.android.screens.epg;

/**
 * Hilt calls this to inject NewEpgFragment's fields through its component.
 */
public interface NewEpgFragment_GeneratedInjector {
  void injectNewEpgFragment(NewEpgFragment newEpgFragment);
}
