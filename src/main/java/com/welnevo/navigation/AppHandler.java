package com.welnevo.navigation;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class AppHandler extends Handler {
    final AskApplication app;

    AppHandler(AskApplication app) {
        super();
        this.app = app;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch(msg.what) {
            case 0:
                String str = (String)msg.obj;
                Toast.makeText(app.getContext(), str, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                String str2 = (String)msg.obj;
                Toast.makeText(app.getContext(), str2, Toast.LENGTH_LONG).show();
        }
    }
}
