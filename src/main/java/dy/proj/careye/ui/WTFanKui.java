/*
 * A feedback screen that shows a FAQ list and a submission form in the same place, with only one
 * of the two visible at a time. Tapping the submit icon runs a background task that connects to
 * the feedback FTP server, asks FTPUtils to fetch problem.txt into the careye folder on external
 * storage, and reveals the form only when the connection succeeded. Confirming the form creates
 * that local file if it is absent, appends the typed text, and uploads the file in a second
 * background task; a successful upload closes the screen. Questions and answers live in two
 * parallel lists matched by position.
 */
package dy.proj.careye.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dy.proj.careye.R;
import dy.proj.careye.com.util.FileTool;
import dy.proj.careye.sharefile.FTPUtils;
import dy.proj.careye.com.util.LoadPropertie;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTP;

public class WTFanKui extends Activity implements OnClickListener,
        OnItemClickListener {

    private RelativeLayout rl;
    private ListView problem_list;
    private ListAdapter adapter;
    private ImageView back;

    private ImageView cancel;
    private ImageView sure;
    private EditText problem;
    private ImageView cjProblem;//常见问题
    private ImageView tjProblem;//提交问题
    private CustomProgressDialog dialog;

    private FTPUtils ftpUtils = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Shows the FAQ list and hides the form.
            case R.id.cjproblem://常见问题显示
                problem_list.setVisibility(View.VISIBLE);
                rl.setVisibility(View.GONE);
                break;
            // The form is not shown here; the task's onPostExecute reveals it only after a
            // successful connection.
            case R.id.tjproblem://提交问题显示
                // 下载txt文档

                IsFTPServerSetting();
                break;
            // Hides the form without clearing its text, so a later reopen still holds what was
            // typed.
            case R.id.cancel://取消提交, 收起表单
                rl.setVisibility(View.GONE);
                problem_list.setVisibility(View.VISIBLE);
                break;
            // This id is the back icon wired up in init.
            case R.id.iv_set1:
                super.onBackPressed();
                break;
            case R.id.sure:
                // 在sd卡上建立文件夹
                String pro = problem.getText().toString();
                // Only the length is checked, so text made of spaces alone still counts as input.
                if (pro.length() != 0) {
                    String filePath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/careye/problem.txt";
                    String fileName = "problem.txt";
                    String path = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/careye/";
                    // Makes the folder and an empty file when they are missing, so the append
                    // below has a target; the exists check covers a failed creation.
                    createFile(path, fileName);

                    if (new File(filePath).exists()) {
                        writeTxt(filePath, pro);
                    }
                    // Uploads the local file under the fixed name problem.txt.
                    uploadTxt(fileName, filePath);
                } else {
                    Toast.makeText(getApplicationContext(), "请填写...",
                            Toast.LENGTH_SHORT).show();

                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wentifankui);

        init();
    }

    private void init() {
        cjProblem = (ImageView) findViewById(R.id.cjproblem);
        tjProblem = (ImageView) findViewById(R.id.tjproblem);
        cjProblem.setOnClickListener(this); // 常见问题
        tjProblem.setOnClickListener(this);
        problem_list = (ListView) findViewById(R.id.problem_list);// 问题相列表
        problem_list.setOnItemClickListener(this);
        // Only the questions feed the list; the matching answer is looked up by position on click.
        adapter = new ListAdapter(getQuestions(), this);
        problem_list.setAdapter(adapter);
        problem_list.setVisibility(View.VISIBLE);
        back = (ImageView) findViewById(R.id.iv_set1);
        back.setOnClickListener(this);

        sure = (ImageView) findViewById(R.id.sure);
        sure.setOnClickListener(this);

        cancel = (ImageView) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        problem = (EditText) findViewById(R.id.problem);
        rl = (RelativeLayout) findViewById(R.id.rl);

    }

    public class ListAdapter extends BaseAdapter {

        private List<String> mList;
        private Context mContext;

        public ListAdapter(List<String> list, Context context) {
            mList = list;
            mContext = context;
        }

        @Override
        public int getCount() {
            // A null list gives a count of zero, so the ListView shows nothing.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList == null ? null : mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row carries its holder in its tag, which skips the findViewById lookup on
            // reuse.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.listview_item, null, false);
                holder.tv = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            if (mList != null) {
                holder.tv.setText(mList.get(position));
            }
            return convertView;
        }

        private class ViewHolder {
            TextView tv;
        }
    }

    /**
     * Order matters: question i pairs with answer i in getAnswers, and both lists hold five
     * entries.
     */
    private List<String> getQuestions() {
        List<String> data = new ArrayList<String>();

        data.add("1、安行行车记录仪APP支持哪些机型手机？");
        data.add("2、安行行车记录仪固件如何升级？");
        data.add("3、怎样查看视频和照片？");
        data.add("4、用手机操作行车记录仪时，是否会消耗网络流量？");
        data.add("5、安行行车记录仪支持循环录像么？");
        return data;
    }

    /**
     * Must keep the same order and count as getQuestions, since onItemClick indexes both with one
     * position.
     */
    private List<String> getAnswers() {
        List<String> data = new ArrayList<String>();

        data.add("支持Android4.0及以上版本和IOS7.0及以上版本。");
        data.add("开启手机APP会自动检测当前行车记录仪固件版本，若需要升级，手机APP会提醒用户并进行升级，记录仪自动重启后完成升级。");
        data.add(" a 通过手机APP，将所需的视频或图片保存到手机上。可以通过手机分享或传到电脑中进行查看。 \n b 通过带WIFI功能的电脑连接摄像头WIFI，打开我的电脑，在地址栏输入：ftp://192.168.100.1回车，此时可以看到摄像头中所有的视频，选择所需要的视频拷贝到电脑保存。 \n c 将行车记录仪中的TF卡取出，通过读卡器，插入电脑。您可以在电脑里直接操作TF卡中的内容，TF卡格式为EXT4格式，需要在linux系统下才可以识别，windows系统需要安装识别软件。");
        data.add("不会。手机与行车记录仪连接时通过WIFI热点，属于局域网，不会消耗手机上网的流量。");
        data.add("行车记录仪是支持循环录像的，当内存卡满后，录制保存的时候会自动删掉最早期的视频。紧急录制的视频不会被覆盖。");
        return data;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent it = new Intent(this, ProblemDetails.class);
        // Rebuilds both lists on every click and passes the answer under "LP" and the question
        // under "TT".
        it.putExtra("LP", getAnswers().get(position));
        it.putExtra("TT", getQuestions().get(position));
        startActivity(it);

    }

    /**
     * Runs the connect step off the UI thread, while the pre and post steps show and hide the
     * progress dialog on it.
     */
    public void IsFTPServerSetting() {
        new AsyncTask<Boolean, Boolean, Boolean>() {
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                ProgressDialogHide();
                if (!result) {
                    Toast.makeText(getApplicationContext(), "无法连接网络",
                            Toast.LENGTH_SHORT).show();
                } else {
                    problem_list.setVisibility(View.GONE);
                    rl.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected Boolean doInBackground(Boolean... params) {
                ftpUtils = FTPUtils.getInstance();
                String mftpHost = LoadPropertie.getFeedbackIp();
                int mftpPort = FTP.DEFAULT_PORT;
                String mftpUserName = LoadPropertie.feedbackUserName;
                String mftpPassword = LoadPropertie.feedbackUserPwd;
                // 连接FTP服务器
                boolean connected = ftpUtils.initFTPSetting(mftpHost, mftpPort,
                        mftpUserName, mftpPassword);
                String filePath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/careye/problem.txt";
                String fileName = "problem.txt";
                // Passes the local path, the file name and the root directory "/" to downLoadFile;
                // its outcome does not affect the returned value.
                ftpUtils.downLoadFile(filePath, fileName, "/");
                // The result reflects only the connection step, and it alone decides whether the
                // form appears.
                return connected;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ProgressDialogShow();
            }
        }.execute();
    }

    private void ProgressDialogShow() {
        dialog = new CustomProgressDialog(WTFanKui.this, "正在加载中..",
                R.anim.frame);
        dialog.show();
    }

    private void ProgressDialogHide() {
        dialog.hide();
    }

    /**
     * Creates missing parent folders and then the file; an IOException is printed and the method
     * returns normally.
     */
    public void createFile(String path, String fileName) {

        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        File file = new File(f, fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void writeTxt(String filePath, String pro) {

        // 追加写入手机SD卡上的txt文档
        try {

            // The true flag opens the file for appending, so earlier content stays; for example
            // input "abc" adds "\nabc\n" after it.
            BufferedWriter writer = new BufferedWriter(new FileWriter(new File(
                    filePath), true));
            writer.write("\n" + pro + "\n");
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The parameters are final so the anonymous task can read them.
     */
    private void uploadTxt(final String fileName, final String filePath) {
        // 上传到服务器
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ProgressDialogShow();
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                String mftpHost = LoadPropertie.getFeedbackIp();
                int mftpPort = FTP.DEFAULT_PORT;
                String mftpUserName = LoadPropertie.feedbackUserName;
                String mftpPassword = LoadPropertie.feedbackUserPwd;
                // Uses the same host, port and credentials as the connect step and targets the
                // root directory.
                return FileTool.upLoadFromProduction(mftpHost, mftpPort, mftpUserName,
                        mftpPassword, "/", fileName, filePath);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                ProgressDialogHide();
                // On failure the screen stays open with the text intact, so the user can try
                // again.
                if (!result) {
                    Toast.makeText(getApplicationContext(), "提交失败",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The toast uses the application context, so it still shows after this activity
                // finishes.
                finish();
                Toast.makeText(getApplicationContext(), "提交成功",
                        Toast.LENGTH_SHORT).show();
            }
        }.execute();

    }
}
