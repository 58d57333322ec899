// Android's part for the examples (AirHost, MSDKExample): runs the main looper until the app is quiet, opens the
// project's screens the app starts (created and resumed), answers an outside screen started for a result with
// RESULT_OK, plays the web's part for their WebViews (prints each url loaded, and tells the WebViewClient that a
// page has loaded), and closes the screens that finish.
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

class Screens
{
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	private final Map<WebView, String> pages = new HashMap<>();
	private final Activity activity;

	Screens(Activity activity)
	{
		this.activity = activity;
	}

	/** Runs the main looper until the app is quiet, opening and closing the screens it starts and finishes. */
	void settle() throws Exception
	{
		for (int quiet = 0; quiet < 3; )
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			quiet++;
			ShadowActivity shadow = shadowOf(activity);
			List<Intent> forResult = new ArrayList<>();
			for (Intent intent; (intent = shadow.getNextStartedActivity()) != null; quiet = 0)
			{
				Class<?> screen = intent.getComponent() == null ? null : classOf(intent.getComponent().getClassName());
				if (screen != null && Activity.class.isAssignableFrom(screen))
				{
					System.out.println("screen opened: " + screen.getName() + " " + intent.getExtras());
					screens.add(Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup());
				}
				else
				{
					System.out.println("outside screen opened: " + intent);
					for (ShadowActivity.IntentForResult r; (r = shadow.getNextStartedActivityForResult()) != null; ) // started by a screen just opened
					{
						forResult.add(r.intent);
					}
					if (forResult.stream().anyMatch(intent::filterEquals))
					{
						shadowOf(top()).receiveResult(intent, Activity.RESULT_OK, new Intent());
					}
				}
			}
			for (ActivityController<? extends Activity> screen : new ArrayList<>(screens))
			{
				for (WebView view : webViews(screen.get().getWindow().getDecorView(), new ArrayList<>()))
				{
					String url = shadowOf(view).getLastLoadedUrl();
					if (url != null && !url.equals(pages.put(view, url)))
					{
						boolean script = url.startsWith("javascript:");
						System.out.println((script ? "script run: " : "page loaded: ") + url);
						if (!script && shadowOf(view).getWebViewClient() != null)
						{
							shadowOf(view).getWebViewClient().onPageFinished(view, url);
						}
						quiet = 0;
					}
				}
			}
			for (ActivityController<? extends Activity> screen : new ArrayList<>(screens))
			{
				if (screen.get().isFinishing())
				{
					System.out.println("screen closed: " + screen.get().getClass().getName());
					screen.pause().stop().destroy();
					screens.remove(screen);
					quiet = 0;
				}
			}
		}
	}

	private static List<WebView> webViews(View view, List<WebView> found)
	{
		if (view instanceof WebView)
		{
			found.add((WebView) view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			webViews(((ViewGroup) view).getChildAt(i), found);
		}
		return found;
	}

	private Activity top()
	{
		return screens.isEmpty() ? activity : screens.get(screens.size() - 1).get();
	}

	private static Class<?> classOf(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			return null;
		}
	}
}
