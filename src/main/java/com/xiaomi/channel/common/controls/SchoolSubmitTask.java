package com.xiaomi.channel.common.controls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.utils.SchoolSubmitUtils;

class SchoolSubmitTask extends AsyncTask
{
  private ProgressDialog progressDialog = null;
  final SubmitConfirmClickListener listener;

  SchoolSubmitTask(SubmitConfirmClickListener paramSubmitConfirmClickListener)
  {
    this.listener = paramSubmitConfirmClickListener;
  }

  protected SchoolSubmitUtils.ReturnCode submitInBackground(Void[] paramArrayOfVoid)
  {
    // The current user's id from the XiaoMiJID instance is sent along with the typed school name
    // and type u.
    String str = XiaoMiJID.getInstance(this.listener.clickListener.callback.layout.activity).getUserId();
    SchoolSubmitUtils.ReturnCode localReturnCode1 = SchoolSubmitUtils.ReturnCode.E_NETWORK_ERROR;
    SchoolSubmitUtils.ReturnCode localReturnCode2 = SchoolSubmitUtils.submitSchool(this.listener.clickListener.callback.layout.activity, str,this.listener.clickListener.schoolName, "u");
    return localReturnCode2;
  }

  public void showResult(SchoolSubmitUtils.ReturnCode paramReturnCode)
  {
    // The dialog from onPreExecute is dismissed before any toast, whatever the return code.
    this.progressDialog.dismiss();
    if (SchoolSubmitUtils.ReturnCode.E_GOOD.equals(paramReturnCode)) {
    	
      this.listener.clickListener.callback.layout.activity.finish();
      
      // After finish, the success toast uses the parent activity if there is one, and otherwise
      // the finishing activity itself.
      Activity localActivity = this.listener.clickListener.callback.layout.activity.getParent();
      
      if (null == localActivity)localActivity = this.listener.clickListener.callback.layout.activity;
      
      Toast.makeText(localActivity, ResourceIds.submitSchoolSuccess, Toast.LENGTH_SHORT).show();
      
    } else if (SchoolSubmitUtils.ReturnCode.E_NETWORK_ERROR.equals(paramReturnCode)) {
    
      Toast.makeText(this.listener.clickListener.callback.layout.activity, ResourceIds.networkError, Toast.LENGTH_SHORT).show();
    } else {
      // Every code other than success and network error gets the generic failure toast.
      Toast.makeText(this.listener.clickListener.callback.layout.activity, ResourceIds.submitSchoolFailed, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  protected Object doInBackground(Object[] paramArrayOfObject)
  {
    return submitInBackground((Void[])paramArrayOfObject);
  }

  @Override
  public void onPostExecute(Object paramObject)
  {
    showResult((SchoolSubmitUtils.ReturnCode)paramObject);
  }

  @Override
  public void onPreExecute()
  {
    this.progressDialog = ProgressDialog.show(this.listener.clickListener.callback.layout.activity, null, this.listener.clickListener.callback.layout.activity.getString(ResourceIds.submitSchoolProgress));
    // Cancelable lets the user close the dialog with back; nothing here cancels the task.
    this.progressDialog.setCancelable(true);
  }
}
