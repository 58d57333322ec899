/*
 * Stands in for the MSDK native core, libMSDKWrapper (the maker's, served nowhere): its JNI entry points.
 * Each native method of MSDKWrapper, FacebookManager and GooglePlusManager is bound here and forwarded to the
 * static method of MSDKCore (beside this file) that does its work; runFrameNative delivers the calls MSDKCore has completed
 * through MSDKWrapper's dispatch methods. The Maven build compiles it with gcc into target/native.
 */
#include <jni.h>

#define CORE "com/alretix/msdk/nativecore/MSDKCore"
#define STR "Ljava/lang/String;"

static jmethodID core(JNIEnv *env, jclass *c, const char *name, const char *sig)
{
    *c = (*env)->FindClass(env, CORE); /* through the loader of the class whose native method runs */
    return *c ? (*env)->GetStaticMethodID(env, *c, name, sig) : NULL;
}

/* FWD(class, native method, MSDKCore method, return type, Call<Type>Method, signature, (E, params), args...) */
#define E JNIEnv *env, jobject self
#define FWD(cls, name, to, R, T, sig, params, ...) \
    JNIEXPORT R JNICALL Java_com_alretix_msdk_##cls##_##name params \
    { jclass k_; jmethodID m_ = core(env, &k_, to, sig); \
      return m_ ? (*env)->CallStatic##T##Method(env, k_, m_, ##__VA_ARGS__) : 0; }
#define VFWD(cls, name, to, sig, params, ...) \
    JNIEXPORT void JNICALL Java_com_alretix_msdk_##cls##_##name params \
    { jclass k_; jmethodID m_ = core(env, &k_, to, sig); \
      if (m_) (*env)->CallStaticVoidMethod(env, k_, m_, ##__VA_ARGS__); }
#define W(name, R, T, sig, params, ...) FWD(MSDKWrapper, name, #name, R, T, sig, params, ##__VA_ARGS__)

W(getContextNative, jlong, Long, "()J", (E))
W(initializeNative, jint, Int, "(" STR ")I", (E, jstring config), config)
VFWD(MSDKWrapper, deinitializeNative, "deinitializeNative", "()V", (E))
VFWD(MSDKWrapper, setCurrentActivityNative, "setCurrentActivityNative", "(Landroid/app/Activity;)V", (E, jobject a), a)
W(openSessionNative, jstring, Object, "(JI" STR ")" STR, (E, jlong c, jint m, jstring s), c, m, s)
W(openFacebookSessionNative, jint, Int, "(J" STR ")I", (E, jlong c, jstring s), c, s)
W(closeSessionNative, jstring, Object, "(JI)" STR, (E, jlong c, jint m), c, m)
W(closeFacebookSessionNative, jint, Int, "(J)I", (E, jlong c), c)
W(getCurrentUserNative, jstring, Object, "(JI)" STR, (E, jlong c, jint m), c, m)
W(getSessionStateNative, jint, Int, "(I)I", (E, jint m), m)
W(isLoggedInNative, jboolean, Boolean, "(I)Z", (E, jint m), m)
W(isAuthorizedNative, jboolean, Boolean, "(I)Z", (E, jint m), m)
W(getSessionTokenNative, jstring, Object, "(I)" STR, (E, jint m), m)
W(getFriendsNative, jstring, Object, "(JII" STR "II)" STR, (E, jlong c, jint m, jint f, jstring s, jint st, jint l), c, m, f, s, st, l)
W(getFacebookFriendsNative, jint, Int, "(JI" STR "II)I", (E, jlong c, jint f, jstring s, jint st, jint l), c, f, s, st, l)
W(getNeighborsNative, jstring, Object, "(JII" STR ")" STR, (E, jlong c, jint m, jint f, jstring s), c, m, f, s)
W(getStrangersNative, jint, Int, "(JI)I", (E, jlong c, jint n), c, n)
W(getUsersByIDsNative, jint, Int, "(JI" STR ")I", (E, jlong c, jint m, jstring s), c, m, s)
W(publishActivityNative, jstring, Object, "(JI" STR ")" STR, (E, jlong c, jint m, jstring s), c, m, s)
W(publishActivityWithDialogNative, jstring, Object, "(JI" STR ")" STR, (E, jlong c, jint m, jstring s), c, m, s)
W(unlockAchievementNative, jstring, Object, "(JI" STR ")" STR, (E, jlong c, jint m, jstring s), c, m, s)
W(viewAchievementsNative, jstring, Object, "(JI)" STR, (E, jlong c, jint m), c, m)
W(setLeaderboardScoreNative, jstring, Object, "(JII)" STR, (E, jlong c, jint m, jint n), c, m, n)
W(getUserPhotoThumbnailNative, jint, Int, "(JII" STR ")I", (E, jlong c, jint m, jint z, jstring s), c, m, z, s)
W(getPlayerHandleNative, jstring, Object, "()" STR, (E))
W(changePlayerHandleNative, jint, Int, "(J" STR ")I", (E, jlong c, jstring s), c, s)
W(replyRequestsNative, jint, Int, "(JI" STR ")I", (E, jlong c, jint t, jstring s), c, t, s)
W(sendRequestNative, jstring, Object, "(JI" STR ")" STR, (E, jlong c, jint m, jstring s), c, m, s)
W(getRequestsNative, jint, Int, "(JII)I", (E, jlong c, jint st, jint l), c, st, l)
W(getRequestsWithTypeNative, jint, Int, "(JIII)I", (E, jlong c, jint t, jint st, jint l), c, t, st, l)
W(setIDMappingConflictResolutionNative, jint, Int, "(JI)I", (E, jlong c, jint r), c, r)

/* FacebookManager's completions: the network's pointer is its MSDKSocialNetwork native value */
#define FB(name, sig, params, ...) VFWD(internal_FacebookManager, name, "completed", sig, params, ##__VA_ARGS__)
FB(openSessionCompleteNative, "(JJI)V", (E, jlong c, jlong p, jint s), c, p, s)
FB(closeSessionCompleteNative, "(JJI)V", (E, jlong c, jlong p, jint s), c, p, s)
FB(getCurrentUserCompleteNative, "(JJ" STR ")V", (E, jlong c, jlong p, jstring d), c, p, d)
FB(getFriendsCompleteNative, "(JJ" STR ")V", (E, jlong c, jlong p, jstring d), c, p, d)
FB(getUsersByIDsCompleteNative, "(JJ" STR ")V", (E, jlong c, jlong p, jstring d), c, p, d)
FB(setLeaderboardScoreCompleteNative, "(JJI)V", (E, jlong c, jlong p, jint s), c, p, s)
FB(sendRequestCompleteNative, "(JJI" STR ")V", (E, jlong c, jlong p, jint s, jstring d), c, p, s, d)
FB(publishActivityCompleteNative, "(JJI)V", (E, jlong c, jlong p, jint s), c, p, s)
FB(publishActivityWithDialogCompleteNative, "(JJI)V", (E, jlong c, jlong p, jint s), c, p, s)
/* GooglePlusManager's completion of an action: the pointer is its MSDKSocialNetwork native value */
VFWD(internal_GooglePlusManager, googlePlayActivityResultNative, "completed", "(JJI" STR ")V", (E, jlong c, jlong p, jint s, jstring d), c, p, s, d)
FWD(internal_FacebookManager, getCurrentActivityNative, "getCurrentActivityNative", jobject, Object, "()Landroid/app/Activity;", (E))

/* MSDKWrapper's dispatch method for each kind of MSDKCore.Call */
static const char *DISPATCH[][2] = {
    {"dispatchMSDKResult", "(J" STR ")V"},
    {"dispatchMSDKStatus", "(JI)V"},
    {"dispatchGetUserPhotoThumbnailComplete", "(JI[B)V"},
    {"dispatchGetRequestsComplete", "(JI" STR STR ")V"},
    {"dispatchMSDKDictionaryComplete", "(JI" STR ")V"},
};

JNIEXPORT void JNICALL Java_com_alretix_msdk_MSDKWrapper_runFrameNative(JNIEnv *env, jobject self)
{
    jclass c;
    jmethodID m = core(env, &c, "runFrame", "()[L" CORE "$Call;");
    jobjectArray calls = m ? (*env)->CallStaticObjectMethod(env, c, m) : NULL;
    if (!calls) {
        return;
    }
    jclass call = (*env)->FindClass(env, CORE "$Call");
    jclass wrapper = (*env)->GetObjectClass(env, self);
    jsize n = (*env)->GetArrayLength(env, calls);
    for (jsize i = 0; i < n && !(*env)->ExceptionCheck(env); i++) {
        (*env)->PushLocalFrame(env, 8);
        jobject o = (*env)->GetObjectArrayElement(env, calls, i);
        jint kind = (*env)->GetIntField(env, o, (*env)->GetFieldID(env, call, "kind", "I"));
        jvalue v[4];
        v[0].j = (*env)->GetLongField(env, o, (*env)->GetFieldID(env, call, "context", "J"));
        v[1].i = (*env)->GetIntField(env, o, (*env)->GetFieldID(env, call, "status", "I"));
        v[2].l = (*env)->GetObjectField(env, o, (*env)->GetFieldID(env, call, "json", STR));
        v[3].l = (*env)->GetObjectField(env, o, (*env)->GetFieldID(env, call, "json2", STR));
        if (kind == 0) {
            v[1].l = v[2].l;
        } else if (kind == 2) {
            v[2].l = (*env)->GetObjectField(env, o, (*env)->GetFieldID(env, call, "photo", "[B"));
        }
        jmethodID dispatch = (*env)->GetMethodID(env, wrapper, DISPATCH[kind][0], DISPATCH[kind][1]);
        if (dispatch) {
            (*env)->CallVoidMethodA(env, self, dispatch, v);
        }
        (*env)->PopLocalFrame(env, NULL);
    }
}
