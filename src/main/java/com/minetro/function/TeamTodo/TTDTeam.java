/*
 * Holds one team conversation record as plain public fields and turns it into a BlJSON object for
 * output. Callers fill the fields directly or through the setters, then call toBlJSON, which
 * copies every field under a key equal to its field name, with no checks or derived values on the
 * way. The class is Serializable, so instances can also pass through Java serialization.
 */
package com.minetro.function.TeamTodo;

import com.minetro.blcomm.BlJSON;

import java.io.Serializable;

/**
 * 团队会话信息
 */
public class TTDTeam implements Serializable{

    /**
     * Fixed serialization version; changing it makes previously serialized instances fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0 and has no getter or setter, so it is read and written only as the public
     * field.
     */
    public int id = 0;
    public int team_id = 0; // 团队ID
    public String team_name; // 团队名字
    public String username; // 自己用户ID
    public String create_user; // 创建者用户ID
    public String share_user; // 共享者用户ID
    public String share_group; // 共享者用户组ID
    
    /**
     * flag, read and state start at -1 rather than 0, so an object whose values were never
     * assigned exports -1 for each of them in toBlJSON.
     */
    public int flag = -1;
    public String edit_user;   // 修改者用户ID
    public int read = -1; // 是否已读
    public int state = -1;
    /**
     * The three times have no initializer and stay 0 until set; refresh_time has no accessor and
     * is written only through the field.
     */
    public long create_time; // 创建时间
    public long edit_time; // 修改时间
    public long refresh_time; // 刷新时间

    
    public TTDTeam() {

    }
    
    /**
     * 转成BlJSON对象
     */
    public BlJSON toBlJSON() {
        // A new BlJSON is built on every call, so results from separate calls share no state; each
        // key equals the field name, e.g. team_id 5 becomes attribute "team_id" with value 5.
        BlJSON reJson = new BlJSON();
        
        reJson.addAttrib("id", id);
        reJson.addAttrib("team_id", team_id);
        reJson.addAttrib("team_name", team_name);
        reJson.addAttrib("username", username);
        reJson.addAttrib("create_user", create_user);
        reJson.addAttrib("share_user", share_user);
        reJson.addAttrib("share_group", share_group);
        reJson.addAttrib("edit_user", edit_user);
        reJson.addAttrib("flag", flag);
        reJson.addAttrib("read", read);
        reJson.addAttrib("state", state);
        reJson.addAttrib("create_time", create_time);
        reJson.addAttrib("edit_time", edit_time);
        reJson.addAttrib("refresh_time", refresh_time);

        return reJson;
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
     * property: team_name
     */
    public String getTeam_name() {
        return team_name;
    }
    public void setTeam_name(String team_name) {
        this.team_name = team_name;
    }
    
    /**
     * property: create_user
     */
    public String getCreate_user() {
        return create_user;
    }
    /**
     * Setter for username, even though it sits under the create_user heading; the setter for
     * create_user is further down.
     */
    public void setUsername(String username) {
        this.username = username;
    }
    
    /**
     * property: share_user
     */
    public String getShare_user() {
        return share_user;
    }
    public void setShare_user(String share_user) {
        this.share_user = share_user;
    }
    
    /**
     * property: share_group
     */
    public String getShare_group() {
        return share_group;
    }
    public void setShare_group(String share_group) {
        this.share_group = share_group;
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
     * property: edit_user
     */
    public String getEdit_user() {
        return edit_user;
    }

    public void setEdit_user(String edit_user) {
        this.edit_user = edit_user;
    }
    
    /**
     * property: create_user
     */
    public void setCreate_user(String create_user) {
        this.create_user = create_user;
    }

    @Override
    public String toString() {
        // Prints team_id, team_name, the four user fields and two of the times; id, username,
        // flag, read, state and refresh_time are not included.
        return "TTDTeam [team_id=" + team_id + ", team_name=" + team_name
                + ", create_user=" + create_user + ", share_user=" + share_user
                + ", share_group=" + share_group + ", edit_user=" + edit_user
                + ", create_time=" + create_time + ", edit_time=" + edit_time + "]";
    }
    
    
}
