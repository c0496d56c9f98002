/*
 * Provides the general-info form for an article: title, type, keyword, description and content. It
 * is built through getInstance with an optional article and either fills the form from that
 * article or clears it. On submit it checks the title and content, then writes every field back
 * into a given article. The type spinner lists a fixed set of types, and the list position links
 * each spinner entry to its numeric id.
 */
package com.zaldatra.manage.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.activity.BaseActivity;
import com.zaldatra.manage.bean.ArticleInfoBean;
import com.zaldatra.manage.fragmentImp.ArticleEditFragmentImp;
import com.zaldatra.manage.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class ArticleNormalFragment extends Fragment implements ArticleEditFragmentImp{

    /**
     * These are the fixed types in spinner order. A spinner position indexes this list to get the
     * stored id.
     */
    private List<Type> typeList;

    private EditText a_title;
    private Spinner a_type;
    private EditText a_keyword;
    private EditText a_describe;
    private EditText a_content;

    private AppContext ac;

    class Type {
        int id;
        String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Type(int id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static ArticleNormalFragment getInstance(ArticleInfoBean articleInfoBean) {
        ArticleNormalFragment articleNormalFragment = new ArticleNormalFragment();
        Bundle bundle = new Bundle();
        // The article, which may be null, travels in the arguments so that onCreateView can read
        // it back.
        bundle.putSerializable("article_info", articleInfoBean);
        articleNormalFragment.setArguments(bundle);
        return articleNormalFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.article_edit_normal_view,null);
        // These casts require the application to be an AppContext. The cast in initView likewise
        // requires the activity to be a BaseActivity.
        ac = (AppContext)getActivity().getApplication();
        ArticleInfoBean articleInfoBean = (ArticleInfoBean) getArguments().getSerializable("article_info");

        initView(view);

        // A null article starts the form empty, with the first type selected.
        if(articleInfoBean == null){
            resetView();
        }else{
            loadDataSuccess(articleInfoBean);
        }
        return view;
    }

    private void initView(View view){
        a_title = (EditText)view.findViewById(R.id.edit_article_title);
        a_type = (Spinner)view.findViewById(R.id.edit_article_type);
        a_keyword = (EditText)view.findViewById(R.id.edit_article_keyword);
        a_describe = (EditText)view.findViewById(R.id.edit_article_describe);
        a_content = (EditText)view.findViewById(R.id.edit_article_content);


        typeList = new ArrayList<Type>();
        // The ids are 1, 3 and 4 rather than positions, so position 1 maps to id 3.
        typeList.add(new Type(1,"公告"));
        typeList.add(new Type(3,"文化"));
        typeList.add(new Type(4,"新闻"));

        a_type.setAdapter(((BaseActivity) getActivity()).getArrayAdapter(typeList.toArray()));
    }


    @Override
    public void resetView() {
        a_title.setText("");
        a_keyword.setText("");
        a_describe.setText("");
        a_content.setText("");
        a_type.setSelection(0);
    }

    @Override
    public void loadDataSuccess(ArticleInfoBean info) {
        a_title.setText(info.getTitle());
        a_keyword.setText(info.getKeyword());
        a_describe.setText(info.getDescribe());
        a_content.setText(info.getContent());
        // If the article's type id is not 1, 3 or 4, the spinner stays on its current selection.
        for (int i=0;i<typeList.size();i++){
            if(typeList.get(i).getId() == info.getType()){
                a_type.setSelection(i);
            }
        }
    }

    @Override
    public boolean onSubmit(ArticleInfoBean info) {
        boolean flag = false;

        String title = a_title.getText().toString();
        // Only an exact empty string is rejected, so a title made of spaces passes. The title is
        // checked before the content, so at most one toast shows.
        if(title.equals("")){
            UIHelper.ToastMessageCenter(getActivity(), "标题不能为空");
        }else{
            String content = a_content.getText().toString();

            if(content.equals("")){
                UIHelper.ToastMessageCenter(getActivity(),"正文不能为空");
            }else{
                // The passed article is changed and true returned only when both checks pass.
                // Otherwise the article is left untouched and false is returned.
                info.setTitle(title);
                info.setContent(content);
                info.setDescribe(a_describe.getText().toString());
                info.setKeyword(a_keyword.getText().toString());
                // The selected position picks the id, so the third entry stores 4.
                info.setType(typeList.get(a_type.getSelectedItemPosition()).getId());
                flag = true;
            }
        }
        return flag;
    }
}
