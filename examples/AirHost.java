// The example AIR host: it does the Adobe AIR runtime's part (see stubs/com/adobe/fre) on Robolectric's Android.
// It loads an extension, creates its context in an Activity, calls its functions with ActionScript values,
// prints what they return, the status events they dispatch and the log, lets Screens do Android's part between
// calls (the screens they open, their WebViews), and disposes of the extension at the end.
//   mvn -q test -Dtest=AirHost -Dhost=<FREExtension class> -Dcalls="<function> <arg> ...; <function> ..."
// An arg is true, false, null, an int, a Number (with a dot), [a,b] (an Array of Strings), or else a String,
// in 'single' or "double" quotes when it holds spaces or should stay a String.
import android.app.Activity;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


@RunWith(RobolectricTestRunner.class)
public class AirHost
{
	private static final Pattern TOKEN = Pattern.compile("'([^']*)'|\"([^\"]*)\"|\\[([^\\]]*)\\]|(\\S+)");


	@Test
	public void run() throws Exception
	{
		ShadowLog.stream = System.out;
		FREExtension extension = (FREExtension) Class.forName(System.getProperty("host")).getDeclaredConstructor().newInstance();
		extension.initialize();
		FREContext context = extension.createContext("");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Screens screens = new Screens(activity);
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
			screens.settle();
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
}
