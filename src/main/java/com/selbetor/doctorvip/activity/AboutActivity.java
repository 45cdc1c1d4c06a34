/*
 * Shows a bundled HTML page in a WebView, choosing the page and the title from the "title" intent
 * extra. "about" loads the about page, "agree" loads the service agreement, and any other value
 * leaves the view blank.
 */
package com.selbetor.doctorvip.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selbetor.doctorvip.BaseActivity;
import com.selbetor.doctorvip.R;

public class AboutActivity extends BaseActivity {
      WebView webView;
      TextView title;
      String type;
      @Override
      protected void onCreate(Bundle savedInstanceState) {
    	  super.onCreate(savedInstanceState);
    	  this.setContentView(R.layout.activity_about);
    	  
    	  type = getIntent().getStringExtra("title");
    	  title = (TextView)findViewById(R.id.title_name);
    	  webView = (WebView) findViewById(R.id.about_webview);

    	  if(type.equals("about")){
    		  title.setText("关于心电专家");
    		  webView.loadUrl("file:///android_asset/about_us.html");
    	  }else if(type.equals("agree")){
    		  title.setText("服务协议");
    		  webView.loadUrl("file:///android_asset/signup_agreement.html");
    	  }
      }
      
      /**
       * Closes this screen.
       */
      public void back(View v) {
  		finish();
  	  }
}
