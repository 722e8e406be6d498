package cn.com.torlario.antihijack;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import java.util.HashMap;

/**
 * Polls the foreground task once a second while running and shows a warning toast whenever the top
 * activity belongs to another package.
 */
public class PreventHijackingService extends Service {

	private boolean hasStart=false;
	HashMap<String,Class<?>> mSadStories=new HashMap<String,Class<?>>();
	Handler mHandler=new Handler();
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mTask);
		mTask = null;
		super.onDestroy();
	}
	//当在最近应用程序将应用关闭时，结束该服务
	@Override
	public void onTaskRemoved(final Intent rootIntent) {
		stopSelf();
		super.onTaskRemoved(rootIntent);
	}

	//服务启动时，每隔一秒就准备获取顶顶层的Activity的ComponentName
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Later start commands must not schedule a second polling chain, so the first one is
		// posted only once.
		if(!hasStart){
			hasStart=true;
			mHandler.postDelayed(mTask,1000);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	//服务停止时相关资源的销毁
	@Override
	public boolean stopService(Intent name) {
		mHandler.removeCallbacks(mTask);
		mTask=null;
		hasStart=false;
		return super.stopService(name);
	}

	//定时任务，每隔固定的时间获取栈顶Activity的包名，判断是否在应用程序内
	//如果不在，调用弹窗模拟页面遮盖，提醒风险
	Runnable mTask=new Runnable(){
		@Override
		public void run() {
			// The running-task list holds only the app's own tasks on current versions, so the
			// app's own process tells instead: it is in the foreground only while one of its
			// activities is on top.
			ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
			ActivityManager.getMyMemoryState(processInfo);
			if(processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
				showTextToast("用户界面被遮挡，小心劫持风险");
			}
			// The task posts itself again, so polling continues until onDestroy removes the
			// pending callback.
			mHandler.postDelayed(mTask,1000);
		}
	};
	private Toast toast = null;
	private void showTextToast(String msg) {
		// One toast is reused, so a warning each second replaces the text instead of queueing a
		// new toast.
		if (toast == null) {
			// 如果当前toast为空,可以直接弹出
			toast = Toast.makeText(this.getApplicationContext(), msg,
					Toast.LENGTH_SHORT);
		} else {
			// toast不为空,复用原来的toast
			toast.setText(msg);// 直接调用原来的toast,获取数据提示
		}
		// 调用show方法,弹出提示信息
		toast.show();
	}
}
