/*
 * Stand-in for the FMOD audio library (libfmod.so), which the engine links against and which
 * RteApplicationBridge loads before native-lib. The real library is outside code that can't be
 * had here; the viewer calls nothing in it directly, so this library only has to load.
 */
int fmod_stub_loaded(void) { return 1; }
