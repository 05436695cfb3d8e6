/*
 * Holds one to-do item of a team conversation as public fields and turns it into a BlJSON object.
 * Callers set fields directly or through the setters, then call toBlJSON to export them, which
 * writes every field except content_back under a key equal to its name. toString gives a fuller
 * text form that does include content_back. The class is Serializable, so instances can also pass
 * through Java serialization.
 */
package com.minetro.function.TeamTodo;

import com.minetro.blcomm.BlJSON;

import java.io.Serializable;

/**
 * 团队会话的待办条目
 */
public class TTDTodo implements Serializable{

    /**
     * Fixed serialization version; changing it breaks deserialization of instances written
     * earlier.
     */
    private static final long serialVersionUID = 1L;

    public int id = 0;
    public int todo_id = 0; // 待办ID
    public int team_id; // 团队ID
    public String username; // 自己用户ID
    public String create_user; // 创建者用户ID
    public String content; // 条目内容
    public String content_back; // 返回的文字串
    public String open_user; //公开给他人
    public String edit_user;   // 修改者用户ID
    
    /**
     * flag, read and state start at -1, so values never assigned export as -1; checked starts
     * false and has no accessor, so it is set only through the field.
     */
    public int flag = -1;
    public int read = -1; // 是否已读
    public boolean checked = false;
    public int state = -1;

    /**
     * The times have no initializer and stay 0 until set; refresh_time has no accessor and is
     * written only through the field.
     */
    public long create_time; // 创建时间
    public long edit_time; // 修改时间
    public long refresh_time; // 刷新时间

    
    public TTDTodo() {
        
    }
    
    /**
     * 转成BlJSON对象
     */
    public BlJSON toBlJSON() {
        BlJSON reJson = new BlJSON();
        
        reJson.addAttrib("id", id);
        reJson.addAttrib("todo_id", todo_id);
        reJson.addAttrib("team_id", team_id);

        // content_back is the one field not written anywhere in this method, so a value stored by
        // setContent_back does not appear in the exported object.
        reJson.addAttrib("username", username);
        reJson.addAttrib("create_user", create_user);
        reJson.addAttrib("content", content);
        reJson.addAttrib("open_user", open_user);
        reJson.addAttrib("edit_user", edit_user);
        reJson.addAttrib("flag", flag);
        reJson.addAttrib("read", read);
        reJson.addAttrib("state", state);

        // checked is passed as a boolean, unlike flag, read and state, which are passed as ints.
        reJson.addAttrib("checked", checked);

        reJson.addAttrib("create_time", create_time);
        reJson.addAttrib("edit_time", edit_time);
        reJson.addAttrib("refresh_time", refresh_time);

        return reJson;
    }

    
    /**
     * property: todo_id
     */
    public int getTodo_id() {
        return todo_id;
    }
    public void setTodo_id(int todo_id) {
        this.todo_id = todo_id;
    }

    /**
     * property: team_id
     */
    public int getTeam_id() {
        return team_id;
    }
    public void setTeam_id(int team_id) {
        this.team_id = team_id;
    }
    
    
    /**
     * property: content
     */
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    
    /**
     * property: content_back
     */
    public String getContent_back() {
        return content_back;
    }
    public void setContent_back(String content_back) {
        this.content_back = content_back;
    }
    
    
    /**
     * property: open_user
     */
    public String getOpen_user() {
        return open_user;
    }

    public void setOpen_user(String open_user) {
        this.open_user = open_user;
    }      
    

    /**
     * property: edit_user
     */
    public String getEdit_user() {
        return edit_user;
    }

    public void setEdit_user(String edit_user) {
        this.edit_user = edit_user;
    }  

    /**
     * property: create_time
     */
    public long getCreate_time() {
        return create_time;
    }
    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }
    
    /**
     * property: edit_time
     */
    public long getEdit_time() {
        return edit_time;
    }
    public void setEdit_time(long edit_time) {
        this.edit_time = edit_time;
    }
    
    /**
     * property: create_user
     */
    public String getCreate_user() {
        return create_user;
    }
    public void setCreate_user(String create_user) {
        this.create_user = create_user;
    }

    
    /**
     * Unlike toBlJSON, this includes content_back together with every other field, so it shows the
     * full state of the object.
     */
    @Override
    public String toString() {
        return "TTDTodo [id=" + id + ", todo_id=" + todo_id + ", team_id=" + team_id
                + ", username=" + username + ", create_user=" + create_user
                + ", content=" + content + ", content_back=" + content_back
                + ", open_user=" + open_user + ", edit_user=" + edit_user
                + ", flag=" + flag + ", read=" + read + ", checked=" + checked
                + ", state=" + state + ", create_time=" + create_time
                + ", edit_time=" + edit_time + ", refresh_time=" + refresh_time
                + "]";
    }
    
    
}
