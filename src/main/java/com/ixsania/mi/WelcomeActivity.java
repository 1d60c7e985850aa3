/*
 * Startup screen that collects an app id, a sign key, a packet id and a debug mode, then passes
 * them to MainActivity.start and closes itself. Radio choices either unlock the three text fields,
 * prefilling them from a text file on external storage when one exists, or lock them and fill in
 * preset constants. Another radio choice sets debugMode, which stays 0 (DEBUG_MODE_TEST) until one
 * is picked.
 */
package com.ixsania.mi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ewan.supersdk.open.SuperPlatform;

import com.solvomex.shendu.mi.R;
import com.solvomex.shendu.ewan.MainActivity;
import com.ixsania.mi.utils.FileUtils;
import com.ixsania.mi.utils.StringUtil;
import com.ixsania.mi.utils.VersionUtil;

import java.io.File;
import java.util.List;

public class WelcomeActivity extends Activity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private static final int DEBUG_MODE_FORMAL = 1;

	private static final int DEBUG_MODE_TEST = 0;

	private RadioGroup initParamsRg;

	private RadioGroup environmentRg;

	private Button enterBtn;

	private EditText appIdEt;

	private EditText signKeyEt;

	private EditText packetIdEt;

	private int debugMode;
	
	private static final String APP_ID_LAND = "YOUR_APP_ID_LAND";//横屏
	
	private static final String SIGN_KEY_LAND = "YOUR_SIGN_KEY_LAND";
	
	private static final String PACKET_ID = "10000";
	
	private static final String APP_ID_PORT = "YOUR_APP_ID_PORT";//竖屏
	
	private static final String SIGN_KEY_PORT = "YOUR_SIGN_KEY_PORT";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		// initViews must run first, because setEtEnable dereferences the EditText fields that
		// initViews assigns.
		initViews();
		initEvents();
	}



	private void initViews() {
		TextView targetVerTv = findViewById(R.id.icon);
		targetVerTv.setText("TargetSdkVersion: "
				+ VersionUtil.getTargetSdkVersion(this));
		appIdEt = findViewById(R.id.ewan_supersdk_activity_login_tip_tv);
		signKeyEt = findViewById(R.id.groups);
		packetIdEt = findViewById(R.id.fill_horizontal);
		initParamsRg = findViewById(R.id.gone);
		initParamsRg.setOnCheckedChangeListener(this);
		environmentRg = findViewById(R.id.ewan_supersdk_activity_switch_accout_btn);
		environmentRg.setOnCheckedChangeListener(this);
		enterBtn = findViewById(R.id.ewan_supersdk_activity_login_username_et);
		enterBtn.setOnClickListener(this);

	}

	private void initEvents() {
		setEtEnable(false);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// One listener serves both radio groups and branches only on the checked id, so ids must
		// stay distinct across the two groups.
		switch (checkedId) {
		case R.id.fill_vertical:
			setEtEnable(true);
			break;
		case R.id.forever:
			setEtEnable(false);
			setParams(APP_ID_LAND, SIGN_KEY_LAND, PACKET_ID);
			break;
		case R.id.frameLayout:
			setEtEnable(false);
			setParams(APP_ID_PORT, SIGN_KEY_PORT, PACKET_ID);
			break;
		case R.id.ewan_supersdk_activity_sdkversion:
			debugMode = DEBUG_MODE_FORMAL;
			break;
		case R.id.fill:
			debugMode = DEBUG_MODE_TEST;
			break;
		default:
			break;
		}
	}

	private void setParams(String appid, String signKey,
			String packetId) {
		appIdEt.setText(appid);
		signKeyEt.setText(signKey);
		packetIdEt.setText(packetId);
	}

	private void setEtEnable(boolean enable) {
		appIdEt.setEnabled(enable);
		signKeyEt.setEnabled(enable);
		packetIdEt.setEnabled(enable);
        if(enable==false)
            return;
        String sdcardFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/supersdk/test/init.txt";
        File sdcardFile = new File(sdcardFilePath);
        if(sdcardFile.exists()==false)
            return;

        List<String> sdcardPar = FileUtils.readFileToList(sdcardFile.getAbsolutePath(), "UTF-8");
        // An unreadable or empty file changes nothing, so the fields keep whatever text they
        // already had.
        if(sdcardPar==null||sdcardPar.isEmpty())
        	return;

        if(StringUtil.isEmpty(sdcardPar.get(0))==false)
            appIdEt.setText(sdcardPar.get(0));
        if(sdcardPar.size()>=2&&StringUtil.isEmpty(sdcardPar.get(1))==false)
            signKeyEt.setText(sdcardPar.get(1));
        if(sdcardPar.size()>=3&&StringUtil.isEmpty(sdcardPar.get(2))==false)
            packetIdEt.setText(sdcardPar.get(2));
	}

	@Override
	public void onClick(View v) {
		// Values are trimmed before sending, so fields that are empty or hold only spaces pass
		// empty strings. finish() closes this screen once MainActivity has been started.
		if (v.equals(enterBtn)) {
					MainActivity.start(this, appIdEt
							.getText().toString().trim(), signKeyEt.getText()
							.toString().trim(), packetIdEt.getText().toString()
							.trim(), debugMode);
			finish();
		}
	}

	/**
	 * super is not called, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
		// 禁止back键
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is passed on to SuperPlatform after the default handling.
        SuperPlatform.getInstance().onRequestPermissionsResult(this,requestCode,permissions,grantResults);
    }

}
