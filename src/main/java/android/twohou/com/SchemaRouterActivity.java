/*
 * Takes the data URL from an incoming intent, hands it to URLRouter to open the matching screen,
 * and always finishes itself.
 */
package android.twohou.com;

import android.app.Activity;
import android.os.Bundle;
import android.twohou.com.base.URLRouter;

import utils.StringUtil;

/**
 * 网站跳转路由器,选择对应的外链跳转
 */
public class SchemaRouterActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schema_empty_cnt);
		initSchemaParam();
	}

	private void initSchemaParam() {
		if(getIntent()==null){
			finish();
		}else {
			String url = getIntent().getDataString();
			if(StringUtil.isNull(url)){
				finish();
			}else{
				//根据不同的数据跳转到不同的界面
				URLRouter.getUrlTarget(url,this);
				finish();
			}
		}
	}
}
