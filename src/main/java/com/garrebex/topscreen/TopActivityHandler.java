package com.garrebex.topscreen;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import app.lanvilio.log.Logger;

class TopActivityHandler extends Handler
{

    TopActivityHandler(TopActivity topactivity)
    {
        super();
        activity = topactivity;
    }

    @Override
    public void handleMessage(Message message)
    {
        Logger.e(new StringBuilder()
                .append("answer : ")
                .append("2131165622213116571821311656212131165717")
                .append(" builder.toString() : ")
                .append(activity.answerBuilder.toString())
                .toString());
        // When the collected input matches the expected sequence, hide the dummy image and show the message
        if("2131165622213116571821311656212131165717".equals(activity.answerBuilder.toString()))
        {
            activity.dummyImage = (ImageView)activity.findViewById(R.id.topImgDummy);
            // Gone, the image also gives up its layout space.
            activity.dummyImage.setVisibility(View.GONE);
            activity.showMessage(true, activity.getString(R.string.mid_20000013), false);
        }
        // Both are cleared after every message, match or not, so each check uses up the collected
        // input and they must be recreated before more is appended.
        activity.answerInput = null;
        activity.answerBuilder = null;
    }

    final TopActivity activity;
}
