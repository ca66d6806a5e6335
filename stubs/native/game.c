/* Stand-in for the game's native code: the three native methods of NoodleNewsClient, each printing the
 * event it receives. Built by the README's example command into target/libgame.so. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_obvilor_noodlenews_NoodleNewsClient_nativeInitialized(JNIEnv *env, jclass cls, jint code)
{
    printf("game (native): initialized, code %d\n", code);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_obvilor_noodlenews_NoodleNewsClient_nativeWillShowCreative(JNIEnv *env, jclass cls, jboolean interstitial)
{
    printf("game (native): will show creative, interstitial %d\n", interstitial);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_obvilor_noodlenews_NoodleNewsClient_nativeDidDismissCreative(JNIEnv *env, jclass cls, jboolean android_backbutton)
{
    printf("game (native): did dismiss creative, back button %d\n", android_backbutton);
    fflush(stdout);
}
