/*
 * Turns app broadcasts into user feedback. The network-error action shows a toast near the top of
 * the screen; any other action opens MainActivity, with an extra that depends on which message
 * arrived, but only when the AppManager stack is empty.
 */
package com.minetro.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.minetro.constant.AppManager;
import com.minetro.util.Utils;

public class MsgBroadcast extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (action.equals(ACTION_NET_ERROR)) {
      Toast toast =
          Toast.makeText(Utils.getContext(), "与服务器断开连接", Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.TOP, 0, 30);
      toast.show();
    } else {
      Intent i = new Intent(Utils.getContext(), MainActivity.class);
      // "com.minetro.notifyMsg" sets "isServiceOpen"; any other action sets "isServiceOpenGroup".
      if (action.equals("com.minetro.notifyMsg")) {
        i.putExtra("isServiceOpen", true);
      } else {
        i.putExtra("isServiceOpenGroup", true);
      }
      if (AppManager.getAppManager().getStackSize() <= 0) {
        // NEW_TASK is needed to start an activity from a non-activity context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Utils.getContext().startActivity(i);
      }
    }
  }

  public static final String ACTION_NET_ERROR = "com.minetro.neterror";

}
