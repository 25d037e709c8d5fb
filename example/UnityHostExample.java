/*
 * Drives the library through MainEntrance in the order a game script would: the Douyin init,
 * listener, start, login, authorization check, user info, push URL, stop and sign-out, then the Ks
 * init and login, then the media, network, memory and CPU helpers. Each platform's Recorder is
 * registered as its listener, and next() gives the following result as text, which print writes to
 * standard output. The platform server stays open for the whole run.
 */
import android.app.Activity;
import android.app.Application;

import com.lj.broadcasting.MainEntrance;
import com.lj.broadcasting.Recorder;
import com.lj.broadcasting.interactor.DyLoginCallback;
import com.lj.broadcasting.interactor.KsLoginCallback;
import com.selranor.base.apm.PerformanceUtils;
import com.selranor.sdk.encode.UnityMediaInfoHelperTest;
import com.selranor.sdk.encode.UnityMediaInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.OpenPlatformServer;

/**
 * Plays the Unity game's part: calls the library as the game's script does and prints what comes
 * back. Run it with: mvn -B test -Dtest=UnityHostExample [-Ddy.app.id=100001 -Dlive.type=1 -Dcam.type=2]
 * The platforms are the stand-in server on loopback, and Android is Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    private static void print(String call, String result) {
        System.out.println("[unity] " + call + " -> " + result);
    }

    @Test
    public void runAsUnityDoes() throws Exception {
        // The try block closes the server when the run ends, also after an exception.
        try (OpenPlatformServer server = Recorder.startPlatform()) {
            Application application = RuntimeEnvironment.getApplication();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            MainEntrance unity = MainEntrance.getInstance();

            // The Douyin calls report to this Recorder only, and the Ks calls to their own, so one
            // platform's results never show up in the other's next().
            Recorder dy = new Recorder();
            // The app id comes from -Ddy.app.id and falls back to 100001.
            unity.DyInit(application, activity, System.getProperty("dy.app.id", "100001"), "webcast", "client");
            unity.DyAddListener(dy.as(DyLoginCallback.class));
            unity.dyDyStart();
            print("dyDyStart", dy.next());
            unity.dyLogin();
            // Android starts the activity that the Douyin app answered to
            Recorder.answerDouyin();
            print("dyLogin", dy.next());
            unity.isAuthorized();
            print("isAuthorized", dy.next());
            unity.getDyUserInfo();
            print("getDyUserInfo", dy.next());
            // Integer.getInteger gives 1 and 2 when live.type or cam.type is unset or not a
            // number.
            unity.getDyPushUrl(Integer.getInteger("live.type", 1), Integer.getInteger("cam.type", 2));
            String push = dy.next();
            print("getDyPushUrl", push);
            // stopDyPush takes the second space-separated word of the push reply, so that reply
            // needs at least two words.
            unity.stopDyPush(push.split(" ")[1]);
            print("stopDyPush", dy.next());
            unity.quitLogin();
            // Only one result is read for quitLogin and isAuthorized together.
            unity.isAuthorized();
            print("quitLogin, isAuthorized", dy.next());

            Recorder ks = new Recorder();
            unity.KsInit(application, activity, "ks650000001", "ksstandinsecret01", "state");
            unity.KsAddListener(ks.as(KsLoginCallback.class));
            unity.KsLogin();
            print("KsLogin", ks.next());
            print("TestCompute(2, 3)", String.valueOf(unity.TestCompute(2, 3)));

            UnityMediaInfoHelperTest.registerPhoneEncoder();
            print("getH264MediaInfo", UnityMediaInfoHelper.getH264MediaInfo());
            PerformanceUtils performance = new PerformanceUtils();
            print("getNetInfo", performance.getNetInfo(application));
            print("getMemoryInfo", performance.getMemoryInfo(application));
            print("getCpuInfo", performance.getCpuInfo(application));
        }
    }
}
