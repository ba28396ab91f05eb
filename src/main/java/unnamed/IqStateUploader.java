package unnamed;

import android.content.Context;
import android.content.Intent;

import com.valsaro.pr.mytmobile.AccessApplication;
import com.valsaro.pr.mytmobile.iqtoggle.services.ActionsIntentService;

/** Queues a state as a statistic to post and starts the upload (ActionsIntentService, SERVER_POST). */
public class IqStateUploader {
    private final IqState state;

    public IqStateUploader(IqState state) {
        this.state = state;
    }

    public void upload() {
        Context context = AccessApplication.getAppContext();
        StatisticsStore.get(context).add(state, System.currentTimeMillis(), "optin");
        context.startService(new Intent(context, ActionsIntentService.class).setAction(IqSendScheduler.ACTION_SERVER_POST));
    }
}
