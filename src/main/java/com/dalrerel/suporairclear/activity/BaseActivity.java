/*
 * Base activity that places a centered title TextView into the toolbar and sends every setTitle
 * call to it as well as to the framework title. The home item runs back navigation when no
 * superclass handles it.
 */
package com.dalrerel.suporairclear.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.dalrerel.suporairclear.R;

public class BaseActivity extends AppCompatActivity {

    private TextView mTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A view with id action_bar must exist by now, before subclasses set their own content.
        Toolbar toolbar=(Toolbar)findViewById(R.id.action_bar);
        mTitle=(TextView) getLayoutInflater().inflate(R.layout.toolbar_center_title,toolbar,false);
        toolbar.addView(mTitle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == android.R.id.home) {
            // Home is always consumed; back runs only when the superclass did not handle the item.
            if (!super.onOptionsItemSelected(item)) {
                onBackPressed();
            }
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void setTitle(int titleId) {
        // mTitle is set in onCreate, so setTitle can only be called after this class's onCreate
        // has run.
        super.setTitle(titleId);
        mTitle.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mTitle.setText(title);
    }


}
