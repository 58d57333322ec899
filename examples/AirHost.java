// The example AIR host: it does the Adobe AIR runtime's part (see stubs/com/adobe/fre) on Robolectric's Android.
// It loads an extension, creates its context in an Activity, calls its functions with ActionScript values,
// prints what they return, the status events they dispatch and the log, opens the project's screens they start,
// answers an outside screen started for a result with RESULT_OK, plays the web's part for their WebViews (prints
// each url loaded, and tells the WebViewClient that a page has loaded), and disposes of the extension at the end.
//   mvn -q test -Dtest=AirHost -Dhost=<FREExtension class> -Dcalls="<function> <arg> ...; <function> ..."
// An arg is true, false, null, an int, a Number (with a dot), [a,b] (an Array of Strings), or else a String,
// in 'single' or "double" quotes when it holds spaces or should stay a String.
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AirHost
{
	private static final Pattern TOKEN = Pattern.compile("'([^']*)'|\"([^\"]*)\"|\\[([^\\]]*)\\]|(\\S+)");

	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	private final Map<WebView, String> pages = new HashMap<>();
	private Activity activity;

	@Test
	public void run() throws Exception
	{
		ShadowLog.stream = System.out;
		FREExtension extension = (FREExtension) Class.forName(System.getProperty("host")).getDeclaredConstructor().newInstance();
		extension.initialize();
		FREContext context = extension.createContext("");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		context.setHost(activity, (code, level) -> System.out.println("status event: code=" + code + " level=" + level));
		System.out.println("functions: " + new TreeSet<>(context.getFunctions().keySet()));
		for (String call : System.getProperty("calls", "").split(";"))
		{
			List<FREObject> args = new ArrayList<>();
			Matcher m = TOKEN.matcher(call);
			String name = m.find() ? m.group() : null;
			if (name == null)
			{
				continue;
			}
			while (m.find())
			{
				args.add(m.group(4) == null && m.group(3) == null ? FREObject.newObject(m.group(1) != null ? m.group(1) : m.group(2))
						: m.group(3) != null ? array(m.group(3)) : value(m.group(4)));
			}
			FREFunction function = context.getFunctions().get(name);
			if (function == null)
			{
				System.out.println(name + ": no such function");
				continue;
			}
			FREObject result = function.call(context, args.toArray(new FREObject[0]));
			System.out.println(name + args + " returned " + result);
			settle();
		}
		context.dispose();
		extension.dispose();
	}

	private static FREObject value(String token)
	{
		if (token.equals("true") || token.equals("false"))
		{
			return FREObject.newObject(Boolean.parseBoolean(token));
		}
		if (token.equals("null"))
		{
			return FREObject.newObject((String) null);
		}
		try
		{
			return token.contains(".") ? FREObject.newObject(Double.parseDouble(token)) : FREObject.newObject(Integer.parseInt(token));
		}
		catch (NumberFormatException e)
		{
			return FREObject.newObject(token);
		}
	}

	private static FREArray array(String items)
	{
		List<String> strings = items.isEmpty() ? List.of() : Arrays.asList(items.split(",", -1));
		FREArray array = FREArray.newArray(strings.size());
		for (int i = 0; i < strings.size(); i++)
		{
			array.setObjectAt(i, FREObject.newObject(strings.get(i).trim()));
		}
		return array;
	}

	/** Runs the main looper until the app is quiet, opening and closing the screens it starts and finishes. */
	private void settle() throws Exception
	{
		for (int quiet = 0; quiet < 3; )
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			quiet++;
			ShadowActivity shadow = shadowOf(activity);
			List<Intent> forResult = new ArrayList<>();
			for (ShadowActivity.IntentForResult r; (r = shadow.getNextStartedActivityForResult()) != null; )
			{
				forResult.add(r.intent);
			}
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
