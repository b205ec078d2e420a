/*
 * Stand-in for afinal's FinalActivity (afinal is not served by any registry): after each
 * setContentView it fills the activity's @ViewInject fields with findViewById and binds their
 * click and itemClick handlers, which are looked up by name when the event comes.
 */
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;
import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;

public class FinalActivity extends Activity {

	private static final String TAG = "FinalActivity";

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initInjectedView(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initInjectedView(this);
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		super.setContentView(view, params);
		initInjectedView(this);
	}

	public static void initInjectedView(Activity activity) {
		for (Field field : activity.getClass().getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null)
				continue;
			View view = activity.findViewById(inject.id());
			try {
				field.setAccessible(true);
				field.set(activity, view);
			} catch (Exception e) {
				Log.e(TAG, "cannot inject " + field.getName(), e);
				continue;
			}
			if (view == null)
				continue;
			// Long-click, item-long-click and select handlers are never bound here, unlike
			// afinal's initInjectedView.
			if (inject.click().length() > 0)
				view.setOnClickListener(new EventListener(activity, inject.click()));
			if (inject.itemClick().length() > 0 && view instanceof AbsListView)
				((AbsListView) view).setOnItemClickListener(new EventListener(activity, inject.itemClick()));
		}
	}

	static class EventListener implements View.OnClickListener, AdapterView.OnItemClickListener {

		private final Object handler;
		private final String name;

		EventListener(Object handler, String name) {
			this.handler = handler;
			this.name = name;
		}

		@Override
		public void onClick(View v) {
			invoke(new Class<?>[] { View.class }, v);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			invoke(new Class<?>[] { AdapterView.class, View.class, int.class, long.class }, parent, view, position, id);
		}

		private void invoke(Class<?>[] types, Object... args) {
			Method method;
			try {
				method = handler.getClass().getMethod(name, types);
			} catch (NoSuchMethodException e) {
				Log.w(TAG, handler.getClass().getSimpleName() + " has no method " + name);
				return;
			}
			try {
				method.invoke(handler, args);
			} catch (Exception e) {
				throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
			}
		}
	}
}
