/*
 * Stand-in for the native libraries of Standa's libximc Java binding (bindy, xiwrapper, libximc,
 * jximc), which ctrl.StandaGui.initLibrary loads with System.loadLibrary before any JXimc call.
 * The build compiles this file into four empty shared libraries (libbindy.so, libxiwrapper.so,
 * liblibximc.so, libjximc.so in target/native); the controller itself is simulated in Java by
 * stubs/src/main/java/ru/ximc/libximc/JXimc.java, so nothing here is ever called.
 */
int ximc_stand_in;
