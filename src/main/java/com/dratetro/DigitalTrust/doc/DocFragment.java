/*
 * Lists PDF files found on the device so one can be picked: initView builds an
 * ExpandableItemAdapter, then loadData scans through DocScannerUtil and handleFiles groups files
 * with a pdf suffix under a single "PDF" folder. fileInfos keeps the full scan for the search box,
 * fileTypeList is the adapter's main data, and folderItemList holds the previous folders so their
 * expanded state can be restored after a rescan. Submitting a query shows a filtered list, and
 * clearing it restores fileTypeList. Clicking a file returns it to the host activity as a result
 * and closes it.
 */
package com.dratetro.DigitalTrust.doc;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ble.utils.ToastUtil;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.doc.adapter.ExpandableItemAdapter;
import com.dratetro.DigitalTrust.doc.bean.FileInfo;
import com.dratetro.DigitalTrust.doc.bean.FileTypeEnum;
import com.dratetro.DigitalTrust.doc.bean.FolderItem;
import com.dratetro.DigitalTrust.doc.bean.ItemUiTypeEnum;
import com.dratetro.DigitalTrust.doc.utils.DocScannerUtil;
import com.dratetro.DigitalTrust.doc.utils.UiUtil;
import com.dratetro.DigitalTrust.utils.FileUtil;
import com.dratetro.DigitalTrust.utils.InfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Doc类型文档列表
 */
public class DocFragment extends Fragment implements ExpandableItemAdapter.OnExpandableItemAdapterListener {

    private RecyclerView recyclerView;
    private SearchView searchView;
    private List<MultiItemEntity> folderItemList = new ArrayList<>();
    private List<MultiItemEntity> fileTypeList = new ArrayList<>();
    private List<FileInfo> fileInfos = new ArrayList<>();
    ExpandableItemAdapter expandableItemAdapter;
    /**
     * When true, the next onResume rescans and then clears the flag; the rescan is skipped until
     * initView has created the adapter.
     */
    public boolean isDeleteThisFragmentFile;
    public boolean expanFirstFolder = false;//默认不打开第一个文件夹

    public void setDeleteThisFragmentFile(boolean deleteThisFragmentFile) {
        isDeleteThisFragmentFile = deleteThisFragmentFile;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_doc_file, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isDeleteThisFragmentFile && expandableItemAdapter != null) {
            loadData();
            isDeleteThisFragmentFile = false;
        }
        // Each resume sets the flag and expands position 0, so the first folder opens on every
        // return to this screen.
        expanFirstFolder = true;//点击Doc则打开第一个文档
        if (expandableItemAdapter!=null) expandableItemAdapter.expand(0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are looked up through the activity, so initView runs here, once the fragment's
        // view is part of the activity's hierarchy.
        initView();
        super.onActivityCreated(savedInstanceState);
    }

    public void initView() {
        recyclerView = getActivity().findViewById(R.id.rlv_doc);
        searchView = getActivity().findViewById(R.id.search_doc);
        // The cast means this fragment only works inside DocActivity, whose selectedFileInfoList
        // the adapter receives.
        expandableItemAdapter = new ExpandableItemAdapter(getActivity(), fileTypeList, ((DocActivity) getActivity()).selectedFileInfoList, getItemUiType());
        expandableItemAdapter.setOnExpandableItemAdapterListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(expandableItemAdapter);
        // The loading view stays until the scan callback replaces the data or swaps in the empty
        // view.
        expandableItemAdapter.setEmptyView(UiUtil.getLoadingView(getContext(), (ViewGroup) recyclerView.getParent()));
        loadData();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {//设置监听

            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty fileInfos means the scan has not delivered files yet, so searching is
                // refused with a toast; an empty query is ignored.
                if (fileInfos.size() == 0) {
                    ToastUtil.show(getActivity(), "文件加载中，请稍后再试");
                } else if (!InfoUtils.checkEmpty(query)) {
                    screeningData(query);//执行过滤操作
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the box restores the unfiltered fileTypeList, which screeningData never
                // modifies.
                if (InfoUtils.checkEmpty(newText)) {
                    notifyToRefreshUi();
                }
                return false;
            }
        });
    }

    public void notifyToRefreshUi() {
        if (expandableItemAdapter != null) {
            expandableItemAdapter.setNewData(fileTypeList);
            expandableItemAdapter.setItemUiType(getItemUiType());
            expandableItemAdapter.notifyDataSetChanged();
            expandableItemAdapter.expand(0, true);
            expanFirstFolder = false;
        }
    }

    private void loadData() {
        getDataOfPhone();//从本地获取
    }

    @Override
    public void onFileItemClickedToOpen(FileInfo item) {
        Intent intent = new Intent();
        intent.putExtra("fileInfo", item);
        // Result code 0 is the value of Activity.RESULT_CANCELED, so callers must read the
        // "fileInfo" extra under code 0 rather than RESULT_OK.
        getActivity().setResult(0, intent);
        getActivity().finish();
    }


    private int getItemUiType() {
        return ItemUiTypeEnum.ITEM_UI_TYPE_CONTENT.getItemUiType();
    }
    /**
     * 获取手机中的数据
     */
    private void getDataOfPhone() {
        Log.i("start:", System.currentTimeMillis() + "");
        // The scanner is restricted to the doc file type; its callback gets the found list, or
        // null, which shows the empty view.
        DocScannerUtil docScannerUtil = new DocScannerUtil(this, FileTypeEnum.TYPE_DOC.getFileType());
        docScannerUtil.getDocFromLocal(new DocScannerUtil.DocScannerCallBack() {
            @Override
            public boolean docScannerComplete(List<FileInfo> fileInfoList) {
                Log.i("scanover:", System.currentTimeMillis() + "");
                if (fileInfoList != null) {
                    handleFiles(fileInfoList);
                } else {
                    expandableItemAdapter.setEmptyView(UiUtil.getEmptyView(getContext(), (ViewGroup) recyclerView.getParent()));
                }
                Log.i("stop:", System.currentTimeMillis() + "");
                return false;
            }
        });

    }

    private void handleFiles(List<FileInfo> data) {
        try {
            fileInfos.clear();
            fileInfos.addAll(data);
            // Old folders are copied aside before fileTypeList is cleared, because the restore
            // loop below needs their expanded state.
            folderItemList.clear();
            folderItemList.addAll(fileTypeList);
            fileTypeList.clear();
            FolderItem pdfItem = new FolderItem("PDF");
            for (FileInfo fileInfo : data) {
                // Only paths with a pdf suffix are kept and retyped as TYPE_DOC_PDF; for example
                // report.pdf joins the PDF folder while notes.doc is dropped.
                if (FileUtil.checkSuffix(fileInfo.getFileLocalPath(), new String[]{"pdf"})) {
                    fileInfo.fileType = FileTypeEnum.TYPE_DOC_PDF.getFileType();
                    pdfItem.addSubItem(fileInfo);
                }
            }            // 没有PDF文件,不需要添加此item
            // Adds the folder only when it has at least one file, leaving fileTypeList empty
            // otherwise so the empty view is shown below.
            if (pdfItem.getSubItems() != null && pdfItem.getSubItems().size() > 0) {
                fileTypeList.add(pdfItem);
            }
            expandableItemAdapter.setNewData(fileTypeList);
            expandableItemAdapter.setItemUiType(getItemUiType());
            expandableItemAdapter.notifyDataSetChanged();
            // First-folder expansion is applied once, then the flag is cleared.
            if (expanFirstFolder) {
                expandableItemAdapter.expand(0, true);
                expanFirstFolder = false;
            }

            // 恢复之前已展开的文件夹
            List<MultiItemEntity> folders = new ArrayList<>();
            folders.addAll(folderItemList);
            for (int i = 0; i < fileTypeList.size(); i++) {
                if (fileTypeList.get(i) instanceof FolderItem) {
                    FolderItem data1 = (FolderItem) fileTypeList.get(i);
                    for (int j = 0; j < folders.size(); j++){
                        if (folders.get(j) instanceof FolderItem){
                            FolderItem folder = (FolderItem) folders.get(j);
                            if (data1.title.equals(folder.title)){
                                if (folder.isExpanded()){
                                    // indexOf on the adapter data is used instead of i because
                                    // expanded folders put their files into that list, shifting
                                    // later positions.
                                    int expandIndex = expandableItemAdapter.getData().indexOf(fileTypeList.get(i));
                                    expandableItemAdapter.expand(expandIndex);
                                }
                                // Stops at the first old folder whose title matches, so later
                                // duplicates in the old list are ignored.
                                break;
                            }
                        }
                    }
                }
            }
            if (fileTypeList == null || fileTypeList.size() == 0) {
                expandableItemAdapter.setEmptyView(UiUtil.getEmptyView(getContext(), (ViewGroup) recyclerView.getParent()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            expandableItemAdapter.setEmptyView(UiUtil.getEmptyView(getContext(), (ViewGroup) recyclerView.getParent()));
        }
    }

    /**
     * Builds a fresh list rather than touching fileTypeList, keeping only pdf files whose name
     * contains the query as typed; for example "plan" matches "project plan.pdf", but "Plan" does
     * not, since String.contains is case-sensitive.
     */
    private void screeningData(String query) {
        List<MultiItemEntity> datas = new ArrayList<>();
        FolderItem folderItem = new FolderItem("PDF");
        for (FileInfo fileInfo : fileInfos) {
            boolean end_xls = FileUtil.checkSuffix(fileInfo.getFileLocalPath(), new String[]{"pdf"});
            if (end_xls && fileInfo.fileName.contains(query)) {
                fileInfo.fileType = FileTypeEnum.TYPE_DOC_PDF.getFileType();
                folderItem.addSubItem(fileInfo);
            }
        }
        if (folderItem.getSubItems() != null && folderItem.getSubItems().size() > 0) {
            datas.add(folderItem);
        } else {
            // With no match the adapter is still given the empty list, clearing the view, and a
            // toast explains it.
            ToastUtil.show(getActivity(), "未搜索到相关文档");
        }
        expandableItemAdapter.setNewData(datas);
        expandableItemAdapter.setItemUiType(getItemUiType());
        expandableItemAdapter.notifyDataSetChanged();
        expandableItemAdapter.expand(0, true);
        expanFirstFolder = false;
    }

    @Override
    public void onPhotoItemClickedToPreview(FileInfo item) {

    }

    @Override
    public void onFileLongPressToDelete(FileInfo item) {

    }
}
