/*
 * Exposes two Cordova actions to the JavaScript side. "gmail" opens a compose screen in one
 * specific mail app for a URI passed as the first argument. "echo" gathers hardware, OS, settings
 * and network details, assembles them into a single JSON object string and returns it through the
 * callback. Unrecognised actions return false, which Cordova reports as an invalid action. The
 * root probe is a static helper that spawns shell processes and uses no plugin state.
 */
package org.apache.cordova.plugins;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDetail extends CordovaPlugin {

  /**
   * Each handled branch completes the callback on the calling thread before returning. The three
   * device values below are read on every call, even when the action turns out to be unrecognised.
   */
  @Override
  public boolean execute(String action, JSONArray args,
  					final CallbackContext callbackContext) throws JSONException {
  	
	  String manufacture = android.os.Build.MANUFACTURER;
	  String model = android.os.Build.MODEL;
	  BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
	  // Devices without Bluetooth have no default adapter
	  String deviceName = myDevice != null ? myDevice.getName() : null;
	  
  		if (action.equals("gmail")) {
  			
  		    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
  		    sendIntent.setType("plain/text");
  		    // setDataAndType replaces the type set just above, so URI and type are applied
  		    // together. args must hold a string at index 0, or getString throws a JSONException
  		    // out of execute.
  		    sendIntent.setDataAndType(Uri.parse(args.getString(0)), "plain/text");
  		    // The explicit package and class skip the app chooser; if that activity isn't
  		    // installed, startActivity throws ActivityNotFoundException.
  		    sendIntent.setClassName("com.google.android.gm",
  		            "com.google.android.gm.ComposeActivityGmail");
  		    cordova.getActivity().startActivity(sendIntent);
  		    callbackContext.success();
  		    return true;
  		
  		}	
  		else if (action.equals("echo")) {
  			Context context = cordova.getActivity().getApplicationContext();
  			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
  			
  			// Maps raw Build.MODEL values to marketing names
  			JSONObject mapping = new JSONObject();
  			// The table is rebuilt on every echo call, and lookups need an exact, case-sensitive
  			// match with Build.MODEL.
  			mapping.put("ASUS_T00J", "ASUS T00J");
  			mapping.put("ASUS_Z002", "ASUS Z002");
  			mapping.put("ASUS_Z00AD", "ASUS Z00AD");
  			mapping.put("ASUS_Z00ED", "ASUS Z00ED");
  			mapping.put("ASUS_Z00LD", "ASUS Z00LD");
  			mapping.put("ASUS_Z010D", "ASUS Z010D");
  			mapping.put("GT-I8190L", "Galaxy S3 Mini");
  			mapping.put("GT-I9082", "Galaxy Grand duos");
  			mapping.put("GT-I9190", "Galaxy S4 Mini");
  			mapping.put("GT-I9195", "Galaxy S4 Mini");
  			mapping.put("GT-I9195I", "Galaxy S4 Mini");
  			mapping.put("GT-I9195L", "Galaxy S4 Mini");
  			mapping.put("GT-I9300", "Galaxy S3");
  			mapping.put("GT-I9305", "Galaxy S3");
  			mapping.put("GT-I9500", "Galaxy S4");
  			mapping.put("GT-I9505", "Galaxy S4");
  			mapping.put("GT-N7100", "Galaxy Note2");
  			mapping.put("GT-N7105", "Galaxy Note2");
  			mapping.put("GT-S7582", "Galaxy S Duos2");
  			mapping.put("ONEPLUS A3003", "ONEPLUS A3003 ");
  			mapping.put("SAMSUNG-SGH-I337", "Galaxy S4 ");
  			mapping.put("SAMSUNG-SM-G900A", "Galaxy S5");
  			mapping.put("SAMSUNG-SM-G920A", "Galaxy S6");
  			mapping.put("SAMSUNG-SM-G925A", "Galaxy S6 Edge");
  			mapping.put("SAMSUNG-SM-G928A", "Galaxy S6 Edge+");
  			mapping.put("SAMSUNG-SM-N900A", "Galaxy Note3");
  			mapping.put("SAMSUNG-SM-N910A", "Galaxy Note4");
  			mapping.put("SAMSUNG-SM-N915A", "Galaxy Note Edge");
  			mapping.put("SAMSUNG-SM-N920A", "Galaxy Note5");
  			mapping.put("SCH-I545", "Galaxy S4");
  			mapping.put("SCH-N719", "Galaxy Note2");
  			mapping.put("SGH-I337M", "Galaxy S4");
  			mapping.put("SM-A300FU", "Galaxy A3");
  			mapping.put("SM-A510F", "Galaxy A5(2016)");
  			mapping.put("SM-G530M", "Galaxy Grand Prime");
  			mapping.put("SM-G7102", "Galaxy Grand2");
  			mapping.put("SM-G7105", "Galaxy Grand2");
  			mapping.put("SM-G800F", "Galaxy S5 Mini");
  			mapping.put("SM-G800M", "Galaxy S5 mini");
  			mapping.put("SM-G850F", "Galaxy Alpha");
  			mapping.put("SM-G900F", "Galaxy S5");
  			mapping.put("SM-G900FQ", "Galaxy S5");
  			mapping.put("SM-G900H", "Galaxy S5");
  			mapping.put("SM-G900I", "Galaxy S5");
  			mapping.put("SM-G900V", "Galaxy S5");
  			mapping.put("SM-G901F", "Galaxy S5 LTE-A");
  			mapping.put("SM-G920F", "Galaxy S6");
  			mapping.put("SM-G920I", "Galaxy S6");
  			mapping.put("SM-G920V", "Galaxy S6");
  			mapping.put("SM-G920W8", "Galaxy S6");
  			mapping.put("SM-G925F", "Galaxy S6 Edge");
  			mapping.put("SM-G925I", "Galaxy S6 Edge");
  			mapping.put("SM-G925V", "Galaxy S6 Edge");
  			mapping.put("SM-G925W8", "Galaxy S6 Edge");
  			mapping.put("SM-G9287", "Galaxy S6 Edge+");
  			mapping.put("SM-G928F", "Galaxy S6 Edge+");
  			mapping.put("SM-G928G", "Galaxy S6 Edge+");
  			mapping.put("SM-G928V", "Galaxy S6 Edge+");
  			mapping.put("SM-G930F", "Galaxy S7");
  			mapping.put("SM-G930V", "Galaxy S7");
  			mapping.put("SM-G935F", "Galaxy S7 Edge");
  			mapping.put("SM-G935V", "Galaxy S7 Edge");
  			mapping.put("SM-J500FN", "Galaxy J5");
  			mapping.put("SM-J500M", "Galaxy J5");
  			mapping.put("SM-J710F", "Galaxy J7(2016)");
  			mapping.put("SM-N900", "Galaxy Note3");
  			mapping.put("SM-N9005", "Galaxy Note3");
  			mapping.put("SM-N9009", "Galaxy Note3");
  			mapping.put("SM-N900V", "Galaxy Note3");
  			mapping.put("SM-N910C", "Galaxy Note4");
  			mapping.put("SM-N910F", "Galaxy Note4");
  			mapping.put("SM-N910G", "Galaxy Note4");
  			mapping.put("SM-N910V", "Galaxy Note4");
  			mapping.put("SM-N915V", "Galaxy Note Edge");
  			mapping.put("SM-N9200", "Galaxy Note5");
  			mapping.put("SM-N9208", "Galaxy Note5");
  			mapping.put("SM-N920C", "Galaxy Note5");
  			mapping.put("SM-N920G", "Galaxy Note5");
  			mapping.put("SM-N920V", "Galaxy Note5");
  			mapping.put("SM-N930F", "Galaxy Note7");
  			
  			String display = model;
  			
  			// Example: model "SM-G930F" is a key, so display becomes "Galaxy S7"; a model absent
  			// from the table, such as "XYZ-1", is shown unchanged.
  			if (mapping.has(model)) {
  				display = mapping.getString(model);
  			}
  			
  			// Serial number is read through the hidden SystemProperties API
  			String Serialnum = null;
  			try {
			     Class<?> c = Class.forName("android.os.SystemProperties");
			     Method get = c.getMethod("get", String.class, String.class);
			     // SystemProperties.get(key, default) is static, so the class object passed as
			     // receiver is ignored, and "unknown" comes back when the property is unset. Any
			     // reflection failure is swallowed, leaving Serialnum null.
			     Serialnum = (String)(get.invoke(c, "ro.serialno", "unknown") );
  			} 
  			catch (Exception ignored) {
  			}
  			
  			String  myVersion = android.os.Build.VERSION.RELEASE;
  			// The integer API level is later written in quotes under the "Released Version" key,
  			// and the RELEASE string goes under the key after it.
  			int SdkVersion = Build.VERSION.SDK_INT; 
 
  			String enabledString = "Disabled";
  	        // The debugging setting is read as an int that defaults to 0 when absent; only the
  	        // value 1 counts as enabled.
  	        if (Settings.Secure.getInt(context.getContentResolver(),Settings.Global.ADB_ENABLED, 0) == 1) {
  	        	enabledString = "Enabled";
  	        }
  	        
  	        WifiManager manager =  (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
  	        WifiInfo wInfo = manager.getConnectionInfo();
  	        String macAddress = wInfo.getMacAddress();
  	        
  	        String operatorName = telephonyManager.getNetworkOperatorName();
  	        
  			// Built by plain concatenation; only the user-set Operator and Name are escaped. Null
  			// fields become the quoted text "null", and Rooted is written as an unquoted boolean.
  			// Key names are emitted exactly as spelled.
  			String info = "{\"Operator\":" + JSONObject.quote(String.valueOf(operatorName)) + "," 
              			+ "\"MAC\":" + "\"" + macAddress + "\"," 
              		     + "\"Debug\":" + "\"" + enabledString + "\"," + "\"Name\":"
              			 + JSONObject.quote(String.valueOf(deviceName)) + "," + "\"Released Version\":"
              			 +"\"" + SdkVersion + "\"," + "\"Currunt Version\":"
              			 +"\"" + myVersion+ "\"," + "\"Manufacture\":"
              			 +"\""+ manufacture + "\"," + "\"Model\":"
              			 +"\""+ display + "\"," + "\"Model Value\":"
              			 +"\""+ model + "\",\"Serial Number\":"
              			 +"\"" + Serialnum + "\",\"Rooted\":"
              			+ isRooted() + "}";
  			
  			
  			// info always starts with "{", so it is never empty and echo always reports success
  			// here. isRooted ran while the string was built, so this call happens only after up to
  			// three child processes have finished.
  			echo(info, callbackContext);
  			
  			return true;
  		}
  
  		
  		
  		return false;
  }

  /**
   * Sends msg as the success payload when it is non-null and non-empty; otherwise reports an error
   * with a fixed message.
   */
  private void echo(String msg, CallbackContext callbackContext) {
      if (msg != null && msg.length() > 0) {
          callbackContext.success(msg);
      } else {
          callbackContext.error("Expected one non-empty string argument.");
      }
  }
  
  /**
   * Tries three ways of locating su in turn. Because || short-circuits, a later command runs only
   * when the ones before it did not exit with status 0. Example: if the first which binary exists
   * and finds su, only one process is spawned and the result is true.
   */
  public static boolean isRooted() {
    return canExecuteCommand("/system/xbin/which su") || 
         canExecuteCommand("/system/bin/which su") || 
         canExecuteCommand("which su");
  }

  /**
   * Runtime.exec splits the command on whitespace and runs it without a shell; the result is true
   * only for exit status 0.
   */
  private static boolean canExecuteCommand(String command) {
    boolean executedSuccesfully;
    try {
      Process process = Runtime.getRuntime().exec(command);
      // waitFor blocks until the process ends, so the exitValue call after it cannot throw
      // IllegalThreadStateException.
      process.waitFor();
      if (process.exitValue() == 0) {
        executedSuccesfully = true;
      } else {
        executedSuccesfully = false;
      }
      process.destroy();
    
    } catch (Exception e) {
      // A missing binary makes exec throw IOException, and an interrupt during waitFor throws
      // InterruptedException; both count as failure.
      executedSuccesfully = false;
    }
    return executedSuccesfully;
  }
  
}
