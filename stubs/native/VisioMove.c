/* Stand-in for the native map renderer library libVisioMove: the renderer is not available here, and its Java
   side is the stand-in in stubs/java/com/visioglobe/libVisioMove. This empty library lets LibMain's
   System.loadLibrary("VisioMove") succeed. */
int vg_visiomove_stand_in;
