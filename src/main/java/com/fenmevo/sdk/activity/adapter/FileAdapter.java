/*
 * Backs a ListView of files and folders and sorts the list in place before every refresh, using
 * the comparator chosen by FileUtils.sortWay. Folder rows show a child count. File rows show a
 * size and share, more and apply buttons: more and apply go to AdaperOnClickListener with codes 1
 * and 3, and share goes straight to ShareTool. Each row's overflow button stores its position
 * through FileListItemListender.onClick, and a later menu selection acts on that stored position.
 * The menu can rename, remove, share, move in two steps (record a source, then confirm onto a
 * target folder) or move to rootpath. After a successful move, FleshDataListener is asked to
 * reload.
 */
package com.fenmevo.sdk.activity.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevo.sdk.R;
import com.fenmevo.sdk.tools.FileUtil;
import com.fenmevo.sdk.tools.FileUtils;
import com.fenmevo.sdk.tools.ShareTool;
import com.fenmevo.sdk.tools.document.FileSortFactory;
import com.fenmevo.sdk.tools.document.GetFilesUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class FileAdapter extends BaseAdapter {
    Activity context;
    /**
     * Held by reference, so sort() reorders the caller's own list and any deletion through
     * doRemove removes from it too.
     */
    ArrayList<File> filedata;
    FileListItemListender fileItemListener;
    FleshDataListener mfleshDataListener;
    String rootpath;
    /**
     * Empty until move() records a source path. It is cleared only after a confirmed move
     * succeeds, so a failed confirm keeps the source for another try.
     */
    private String movePath = "";
    AdaperOnClickListener mAdaperOnClickListener;

    OnCopyFileListener onCopyFileListener;

    public FileAdapter(Activity context, ArrayList<File> filedata, String rootpath) {
        super();
        this.context = context;
        this.filedata = filedata;
        this.rootpath = rootpath;
        fileItemListener = new FileListItemListender();
    }

    /**
     * Replaces the list, sorts it and refreshes, which sorts a second time. It then returns an
     * array copy of the list in its new sorted order.
     */
    public File[] setfiledata(ArrayList<File> filedata) {
        this.filedata = filedata;
        sort();
        notifyDataSetChanged();
        File[] files = new File[filedata.size()];
        for (int i = 0; i < files.length; i++) {
            files[i] = filedata.get(i);
        }
        return files;
    }

    /**
     * Returns an array copy of the current list without sorting or refreshing.
     */
    public File[] setfiledata() {
        File[] files = new File[filedata.size()];
        for (int i = 0; i < files.length; i++) {
            files[i] = filedata.get(i);
        }
        return files;
    }

    public void setSortWay(int sortFlag) {
    }

    private void sort() {
        // The comparator comes from the static FileUtils.sortWay, so changing that value changes
        // the order on the next refresh.
        Collections.sort(filedata, FileSortFactory.getWebFileQueryMethod(FileUtils.sortWay));
    }

    /**
     * Sorting here means every refresh, including those after a delete or a new data set, can
     * reorder rows. Positions captured before a refresh may then point at a different file.
     */
    public void notifyDataSetChanged() {
        sort();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filedata.size();
    }

    @Override
    public Object getItem(int arg0) {
        return filedata.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    public AdaperOnClickListener getmAdaperOnClickListener() {
        return mAdaperOnClickListener;
    }

    public void setmAdaperOnClickListener(AdaperOnClickListener mAdaperOnClickListener) {
        this.mAdaperOnClickListener = mAdaperOnClickListener;
    }

    /**
     * Caches the row's child views and is stored as the row view's tag, so recycled rows skip the
     * findViewById lookups.
     */
    public static class ViewHolder {
        ImageView fileImage;
        TextView fileName, fileSize, fileSonSize, fileTime;
        ImageButton filemore;
        TextView ivMore, ivShare, ivApply;


        public ViewHolder(View target) {
            fileImage = target.findViewById(R.id.file_image);
            fileName = target.findViewById(R.id.file_name);
            fileSize = target.findViewById(R.id.file_size);
            fileSonSize = target.findViewById(R.id.file_son_size);
            fileTime = target.findViewById(R.id.file_time);
            filemore = target.findViewById(R.id.file_more);
            ivMore = target.findViewById(R.id.ivMore);
            ivShare = target.findViewById(R.id.ivShare);
            ivApply = target.findViewById(R.id.ivApply);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final File file = filedata.get(position);
        // A new listener is built on every bind, and only this row's overflow button gets it. The
        // field keeps whichever instance was created last.
        fileItemListener = new FileListItemListender();
        // A null convertView means a new row is inflated and gets a holder. Otherwise the recycled
        // row's holder is reused and all its views are reset below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_file_cell, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Folders hide the three action buttons and show the child-count text. Every other entry
        // shows the buttons and the PDF icon, with the child-count text hidden.
        if (file.isDirectory()) {
            holder.ivShare.setVisibility(View.GONE);
            holder.ivMore.setVisibility(View.GONE);
            holder.ivApply.setVisibility(View.GONE);
            holder.fileImage.setImageDrawable(context.getDrawable(R.mipmap.folder));
            holder.fileSize.setText("文件夹");
            holder.fileSonSize.setVisibility(View.VISIBLE);
        } else {
            holder.ivShare.setVisibility(View.VISIBLE);
            holder.ivMore.setVisibility(View.VISIBLE);
            holder.ivApply.setVisibility(View.VISIBLE);
            holder.fileImage.setImageDrawable(context.getDrawable(R.mipmap.file_pdf));
            holder.fileSize.setText(FileUtils.generateSize(file));
            holder.fileSonSize.setVisibility(View.GONE);
        }
        // FileListItemListender.onClick reads this tag back to learn which row's overflow button
        // was pressed.
        holder.filemore.setTag(position);
        // Formats the last-modified time as year-month-day and 24-hour time in the device's
        // default time zone. A file that does not exist has lastModified 0, so it shows the epoch.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        holder.fileName.setText(file.getName());
        holder.fileTime.setText(df.format(new Date(file.lastModified())));
        holder.filemore.setOnClickListener(fileItemListener);
        // Set for every row, though it is visible only for folders; for plain files getSonNumber
        // returns 0.
        holder.fileSonSize.setText(Integer.toString(getSonNumber(file)));

        holder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 1 is the more button. mAdaperOnClickListener must be set before a tap,
                // because it is called without a null check.
                mAdaperOnClickListener.onClick(1, position);
            }
        });
        holder.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doShare(position);
            }
        });
        holder.ivApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 3 is the apply button. It has the same non-null listener requirement as the
                // more button.
                mAdaperOnClickListener.onClick(3, position);
            }
        });
        return convertView;
    }

    // Counts the PDF files and sub-folders directly inside a folder
    private int getSonNumber(File file) {
        // listFiles returns null for a folder that cannot be read, and that case falls through to
        // 0 just like a plain file does.
        int res = 0;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (GetFilesUtils.isPDf(files[i].getAbsolutePath()) == 0 || files[i].isDirectory()) {
                        res++;
                    }
                }
                return res;
            }
        }
        return 0;
    }

    public void move(int position) {
        // Only records the source path and prompts the user; the file is not moved until the
        // more_move_confirm menu item picks a target folder.
        movePath = filedata.get(position).getAbsolutePath().toString();

        Toast toast = Toast.makeText(context, "请选择需要移动至的文件夹", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }

    /**
     * 移动文件到指定目录
     *
     * @param srcFileName 原文件路径
     * @param destDirName 目标文件路径
     *                    return boolean
     */
    public boolean moveFile(String srcFileName, String destDirName) {

        // Returns false when the source is missing or is not a regular file. A folder passed here
        // is rejected and must go through moveDirectory.
        File srcFile = new File(srcFileName);
        if (!srcFile.exists() || !srcFile.isFile())
            return false;

        File destDir = new File(destDirName);
        // The destination folder is created on demand. The mkdirs result is not checked, so if
        // creation fails, renameTo is the step that fails.
        if (!destDir.exists())
            destDir.mkdirs();

        File destFile = new File(destDirName + File.separator + srcFile.getName());
        // An existing file with the same name is never overwritten. For example, moving /a/x.pdf
        // into /b fails if /b/x.pdf exists.
        if (destFile.exists())
            return false;
        // renameTo reports failure by returning false instead of throwing, for example when the
        // target is on a different storage volume.
        return srcFile.renameTo(destFile);

    }

    /**
     * 移动目录
     *
     * @param srcDirName  源目录名
     * @param destDirName 目标目录名
     * @return 目录移动成功返回true，否则返回false
     */
    public boolean moveDirectory(String srcDirName, String destDirName) {

        File srcDir = new File(srcDirName);
        if (!srcDir.exists() || !srcDir.isDirectory())
            return false;

        File destDir = new File(destDirName);
        // Refuses to move a folder into itself or any folder below it. Both paths get a trailing
        // separator so sibling names are not mistaken for a subtree. For source /a/doc, the target
        // /a/doc/sub gives "/a/doc/sub/" starting with "/a/doc/", which is rejected, while /a/doc2
        // gives "/a/doc2/", which is allowed.
        if ((destDir.getAbsolutePath() + File.separator).startsWith(srcDir.getAbsolutePath() + File.separator))
            return false;
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        // The source folder is recreated by name inside the target. If that folder already exists,
        // mkdirs returns false but the exists check below passes, so the contents are merged into
        // it.
        destDir = new File(destDirName + File.separator + srcDir.getName());
        destDir.mkdirs();

        if (!destDir.exists())
            return false;

        /** 
         * 如果是文件则移动，否则递归移动文件夹。删除最终的空源文件夹 
         * 注意移动文件夹时保持文件夹的树状结构 
         */
        File sourceFile[] = srcDir.listFiles();
        // Files are renamed one by one and subfolders recurse with this folder as their new
        // parent, keeping the tree shape. The child results are not checked.
        for (File sourceFile1 : sourceFile) {
            if (sourceFile1.isFile())
                moveFile(sourceFile1.getAbsolutePath(), destDir.getAbsolutePath());
            else if (sourceFile1.isDirectory())
                moveDirectory(sourceFile1.getAbsolutePath(), destDir.getAbsolutePath());
        }

        // delete succeeds only on an empty folder, so true means every child moved. If any child
        // stayed behind, the source remains and the result is false.
        return srcDir.delete();

    }

    public void showToast(String content) {
        Toast.makeText(context,
                content, Toast.LENGTH_SHORT).show();
    }

    /**
     * Nothing is deleted until the user confirms. The confirm handler then deletes the file or
     * folder recursively, removes it from the list and refreshes, which also re-sorts.
     */
    public void doRemove(int position) {
        final File file = filedata.get(position);
        judgeAlertDialog(context, "提醒", "你确认删除" + file.getName() + "吗(不可逆)?",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        FileUtil.deleteDir(file);
                        filedata.remove(file);
                        notifyDataSetChanged();
                        showToast(file.getName() + " 删除成功");
                    }
                },
                null);
    }

    public void doRename(int position) {
    }

    /**
     * Shares whichever file is at this position at the time of the tap.
     */
    public void doShare(int position) {
        ShareTool.onShare(context, filedata.get(position));
    }

    /**
     * Shows the dialog immediately and returns it. pListener is attached to the button labelled
     * "确定" through setNegativeButton, and nListener to "取消" through setPositiveButton. doRemove
     * relies on this wiring, passing its delete handler as pListener and null as nListener.
     */
    public static AlertDialog judgeAlertDialog(Activity ct, String title,
                                               String message, DialogInterface.OnClickListener pListener,
                                               DialogInterface.OnClickListener nListener) {
        AlertDialog.Builder builder;
        AlertDialog alerter;
        builder = new AlertDialog.Builder(ct);
        alerter = builder.setTitle(title).setMessage(message)
                .setNegativeButton("确定", pListener)
                .setPositiveButton("取消", nListener).show();
        // The window is resized after show(), once the dialog exists. For example, on a display
        // 1080 px wide, the width becomes (int)(1080 × 0.95) = 1026 px.
        Window window = alerter.getWindow();
        Display display = ct.getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (display.getWidth() * 0.95);// 显示的dialog占屏幕宽度的95%
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        return alerter;
    }

    public void setonCopyListner(OnCopyFileListener onCopyListner) {
        this.onCopyFileListener = onCopyListner;
    }

    public void setmfleshDataListener(FleshDataListener mfleshDataListener) {
        this.mfleshDataListener = mfleshDataListener;
    }

    // 文件项监听器
    public class
    FileListItemListender implements android.view.View.OnClickListener,
            PopupMenu.OnMenuItemClickListener {

        /**
         * Boxed and null until onClick runs. onMenuItemClick unboxes it for the actions that take
         * a position, so onClick must come first or those actions throw.
         */
        Integer position;

        @Override
        public void onClick(View v) {
            // Reads the row position that getView stored in the overflow button's tag.
            position = (Integer) v.getTag();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.more_rename) {
                doRename(position);
            } else if (id == R.id.more_remove) {
                doRemove(position);
            } else if (id == R.id.more_share) {
                doShare();
            } else if (id == R.id.more_move) {
                FileAdapter.this.move(position);
            } else if (id == R.id.more_move_confirm) {
                // The source is the path recorded earlier by move(), and the target is the row
                // currently at position. If the two paths are the same, a toast is shown instead
                // of moving.
                File src = new File(movePath);
                //不能移动至当前目录
                if (!movePath.equals(filedata.get(position).getAbsolutePath().toString())) {
                    if (src.isDirectory()) {
                        // On success, the listener gets the adapter's current list so its owner
                        // can reload, and the source path is cleared. mfleshDataListener must be
                        // set, because it is called without a null check.
                        if (FileAdapter.this.moveDirectory(movePath, filedata.get(position).getAbsolutePath().toString())) {
                            mfleshDataListener.fleshDataListener(filedata);
                            movePath = "";
                        }
                    } else {
                        if (FileAdapter.this.moveFile(movePath, filedata.get(position).getAbsolutePath().toString())) {
                            mfleshDataListener.fleshDataListener(filedata);
                            movePath = "";
                        }

                    }
                } else {
                    Toast toast = Toast.makeText(context, "目录未发生改变，无法移动", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }
            } else if (id == R.id.more_move_to_root) {
                // Moves the selected entry directly into rootpath: folders recursively through
                // moveDirectory, files by rename through moveFile. Nothing is shown if the move
                // fails.
                File file = new File(filedata.get(position).getAbsolutePath().toString());
                if (file.isDirectory()) {
                    if (FileAdapter.this.moveDirectory(filedata.get(position).getAbsolutePath().toString(), rootpath)) {
                        mfleshDataListener.fleshDataListener(filedata);
                    }
                } else {
                    if (FileAdapter.this.moveFile(filedata.get(position).getAbsolutePath().toString(), rootpath)) {
                        mfleshDataListener.fleshDataListener(filedata);
                    }
                }
            }
            return true;

        }

        /**
         * Uses the position recorded by onClick rather than a parameter.
         */
        private void doShare() {
            ShareTool.onShare(context, filedata.get(position));
        }

        private void doCopy() {
            // Forwards the recorded file only when a copy listener has been registered.
            if (onCopyFileListener != null) {
                onCopyFileListener.doCopy(filedata.get(position));
            }
        }

    }

    /**
     * Called after a successful move with the adapter's list; reloading that data is left to the
     * implementer.
     */
    public interface FleshDataListener {

        public void fleshDataListener(ArrayList<File> data);
    }

    public interface AdaperOnClickListener {
        /**
         * where is 1 for the more button and 3 for the apply button; position is the row index at
         * bind time.
         */
        void onClick(int where, int position);
    }

    public interface OnCopyFileListener {

        public void doCopy(File f);
    }


}
