/*
 * Fetches the server's version record through ApiService and compares its bbh with the installed
 * versionCode. A higher server value opens a dialog showing sjnr, whose confirm button starts
 * DownLoadService with that version. With manual false, an up-to-date app or a failed request
 * produces no message.
 */
package com.dralefen.blisslock.updateprogram;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.component.ShowTipMessage;
import com.dralefen.blisslock.model.UpdateProgramModel;
import com.dralefen.blisslock.netoperate.ApiService;
import com.dralefen.blisslock.netoperate.ProgressSubscriber;
import com.dralefen.blisslock.netoperate.SubscriberOnNextListener;

/**
 * 检查更新: asks the server for the current version and, when it is newer than the installed one,
 * offers to download it (DownLoadService).
 */
public class UpdateManager {

    /**
     * Dialogs are built on this context, so it is expected to be an Activity.
     */
    private Context context;

    public UpdateManager(Context context) {
        this.context = context;
    }

    /**
     * @param manual true when the user asked: a progress dialog is shown, and the user is told when
     *               the installed version is already the latest or the check failed
     */
    public void checkUpdate(boolean manual) {
        ApiService.getCurrentVersion(context, new ProgressSubscriber<>(new SubscriberOnNextListener<UpdateProgramModel>() {
            @Override
            public void onNext(UpdateProgramModel updateProgramModel) {
                // Strictly greater: with server 12 and installed 12, there is no dialog, only the
                // up-to-date tip when manual.
                if (updateProgramModel.getBbh() > DeviceUtils.getVersionCode(context)) {
                    showUpdateDialog(updateProgramModel);
                } else if (manual) {
                    ShowTipMessage.show_toast(R.string.latest_version_tip, context);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (manual) {
                    ShowTipMessage.show_toast(R.string.common_text_net_conn_failed, context);
                }
            }
        }, context, true, manual));
    }

    private void showUpdateDialog(UpdateProgramModel updateProgramModel) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.gxbb_label)
                .setMessage(updateProgramModel.getSjnr())
                .setPositiveButton(R.string.update_now_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(context, DownLoadService.class);
                        // DownLoadService stores this number as "lastVersion" once the file is
                        // written.
                        intent.putExtra(DownLoadService.VERSION, updateProgramModel.getBbh());
                        context.startService(intent);
                    }
                })
                .setNegativeButton(R.string.update_later_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is saved, so the next check offers the same version again.
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
