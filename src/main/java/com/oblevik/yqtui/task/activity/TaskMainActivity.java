/*
 * Sets the title to "任务" and fills task_main_activity_content with a new TaskMainFragment, which
 * supplies all of this screen's content.
 */
package com.oblevik.yqtui.task.activity;

import android.os.Bundle;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseFragmentActivity;
import com.oblevik.yqtui.task.fragment.TaskMainFragment;

public class TaskMainActivity extends BaseFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_main_activity);
		initView();
	}

	private void initView() {
		setTitle("任务");
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.task_main_activity_content, new TaskMainFragment()).commit();
	}
}
