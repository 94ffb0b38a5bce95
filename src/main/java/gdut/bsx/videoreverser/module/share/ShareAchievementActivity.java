/*
 * Shows the result of a finished conversion. It reads the output path and type from the launching
 * intent, previews the file and shows its name, then offers to open the works list or share the
 * file. A missing path, or a path with no file on disk, only shows a short toast and leaves the
 * views at their layout defaults. Back goes to the home screen rather than the previous one.
 */
package gdut.bsx.videoreverser.module.share;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import gdut.bsx.videoreverser.R;
import gdut.bsx.videoreverser.ImageLoader;
import gdut.bsx.videoreverser.module.achievement.AchievementBoxActivity;
import gdut.bsx.videoreverser.module.home.HomeActivity;
import gdut.bsx.videoreverser.utils.FileUtils;

import java.io.File;

/**
 *  @描述：   分享页
 */
public class ShareAchievementActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.iv_output_file)
    ImageView ivOutputFile;
    @BindView(R.id.tv_output_filename)
    TextView tvOutputFilename;
    @BindView(R.id.bt_open_show)
    Button btOpenShow;
    @BindView(R.id.bt_share)
    Button btShare;
    /**
     * Replaced by intent extras in onCreate, which are null when an extra is absent.
     * TextUtils.isEmpty covers both null and an empty string.
     */
    private String filePath = "", fileType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_achievement);
        ButterKnife.bind(this);

        // 显示自定义标题
        toolbar.setTitle("Build Success");

        /** 得到转换成功后的文件路径和类型*/
        Intent intent = getIntent();
        filePath = intent.getStringExtra("filePath");
        fileType = intent.getStringExtra("type");

        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                // "audio" gets a fixed icon. Any other type, including null, hands the path to
                // ImageLoader to load into the view.
                if ("audio".equals(fileType))
                    ivOutputFile.setImageResource(R.mipmap.audio);
                else
                    ImageLoader.with(this).load(filePath).into(ivOutputFile);
                String filename = file.getName();
                tvOutputFilename.setText(filename);
            } else {
                showError(getString(R.string.file_exception));
            }
        } else {
            showError(getString(R.string.file_exception));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 点击事件处理
     */
    @OnClick({R.id.bt_open_show, R.id.bt_share})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_open_show:
                if (TextUtils.isEmpty(filePath))
                    showError(getString(R.string.file_exception));
                /** 跳转至作品列表*/
                Intent achievementIntent = new Intent(ShareAchievementActivity.this,
                        AchievementBoxActivity.class);
                startActivity(achievementIntent);
                // Finishing drops this screen from the back stack, so pressing back in the works
                // list does not return here.
                finish();
                break;
            case R.id.bt_share:
                if (TextUtils.isEmpty(filePath))
                    showError(getString(R.string.file_exception));
                FileUtils.shareFilePath(this, filePath);
                break;
        }
    }

    private void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts HomeActivity and finishes instead of calling super, so the default return to the
     * previous screen never happens.
     */
    @Override
    public void onBackPressed() {
        Intent intentHome = new Intent(this, HomeActivity.class);
        startActivity(intentHome);
        finish();
    }
}
