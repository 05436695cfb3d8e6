/*
 * Keeps the local to-do table in step with a plan server. The three syn methods push queued local
 * changes: each reads its flag queue from PlanDAO and sends one request per row, using HTTP POST
 * for adds and edits and an XMPP call for deletes, then rewrites, requeues or deletes the row
 * according to the reply. getPlanDataForLastTime pulls changes made since the newest local time
 * and applies new records, missing ids and deletions made on the web; getPlanForID and
 * pushPlanData apply single records. Const.isSyning is true while a push loop runs and is cleared
 * when the loop ends or a request gets no reply.
 */
package com.minetro.function.planning;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.minetro.blcomm.BlCommObj;
import com.minetro.blcomm.BlJSON;
import com.minetro.constant.Const;
import com.minetro.http.HttpRequest;
import com.minetro.service.CalawaService;
import com.minetro.util.ToastUtil;
import com.minetro.util.Utils;
import com.minetro.xmpp.XmppUtil;

import java.util.List;

public class PlanManager {
    public static PlanManager mInstance = null;

    /**
     * Every call takes the class lock, so only one instance is ever created.
     */
    public static synchronized  PlanManager getInstance() {
        if (mInstance == null) {
            mInstance = new PlanManager();
        }
        return mInstance;
    }

    /**
     * 同步添加
     */
    public void synAdd() {
        // Reads the pending adds of every user, not only the signed-in one.
        List<PlanItem> todos = PlanDAO.getInstance().findtodosForAdd();
        if (todos.size() > 0) {
            Const.isSyning = true;
            for (int i = 0; i < todos.size(); i++) {
                PlanItem todo = todos.get(i);
                BlCommObj blCommObj = new BlCommObj();
                blCommObj.addAttribute("username",todo.username);
                blCommObj.addAttribute("content",todo.content);
                // The row is sent as a JSON string, URL-encoded into the jsonStr form field.
                String s = HttpRequest.sendPost("http://plan.example:9090/plugins/PlanPlugin/plan",
                        "type=set&jsonStr=" + Uri.encode(blCommObj.toString()));
                // An empty reply ends the whole loop, so this row and all later rows stay queued
                // for the next run.
                if (TextUtils.isEmpty(s)) {
                    Const.isSyning = false;
                    return;
                }
                BlJSON obj = new BlJSON(s);
                if (obj != null && obj.getBoolean("result")) {
                    //解析结果
                    todo.todo_id = obj.getString("id");
                    todo.createTime = obj.getString("createTime");
                    todo.time = obj.getString("time");
                    todo.flag = PlanItem.NEW;
                    PlanDAO.getInstance().updatetodoForId(todo);
                    //通知前端更新
                    Intent intent = new Intent("com.minetro.action.PLAN");
                    // The second argument is the receiver permission, so only receivers holding it
                    // get the refresh.
                    Utils.getContext().sendBroadcast(intent, Utils.getPackegeName());
                } else {
                    // ALTER equals 1, the pending-add flag, so a refused row stays queued and is
                    // sent again on the next run.
                    PlanDAO.getInstance().updateFlagForID(todo.id,PlanItem.ALTER);
                }
            }
            Const.isSyning = false;
        }
    }

    /**
     * 同步编辑
     */
    public void synEdit() {
        List<PlanItem> todos = PlanDAO.getInstance().findtodosForEdit();
        if (todos.size() > 0) {
            Const.isSyning = true;
            for (int i = 0; i < todos.size(); i++) {
                PlanItem todo = todos.get(i);
                BlCommObj blCommObj = new BlCommObj();
                blCommObj.addAttribute("id",todo.todo_id);
                blCommObj.addAttribute("content",todo.content);
                String s = HttpRequest.sendPost("http://plan.example:9090/plugins/PlanPlugin/plan",
                        "type=set&jsonStr=" + Uri.encode(blCommObj.toString()));
                if (TextUtils.isEmpty(s)) {
                    Const.isSyning = false;
                    return;
                }
                BlJSON obj = new BlJSON(s);
                if (obj != null && obj.getBoolean("result")) {
                    //解析结果
                    todo.time = obj.getString("time");
                    todo.flag = PlanItem.NEW;
                    PlanDAO.getInstance().updatetodoForId(todo);
                    //通知前端更新
                    Intent intent = new Intent("com.minetro.action.PLAN");
                    Utils.getContext().sendBroadcast(intent, Utils.getPackegeName());
                } else {
                    // Flag 2 keeps a refused edit in the edit queue for the next run.
                    PlanDAO.getInstance().updateFlagForID(todo.id,2);
                }
            }
            Const.isSyning = false;
        }
    }

    /**
     * 同步删除
     */
    public void synDel() {
        List<PlanItem> todos = PlanDAO.getInstance().findtodosForDel();
        if (todos.size() > 0) {
            Const.isSyning = true;
            for (int i = 0; i < todos.size(); i++) {
                PlanItem todo = todos.get(i);
                BlCommObj blCommObj = new BlCommObj();
                blCommObj.addAttribute("username",todo.username);
                blCommObj.addAttribute("id",todo.todo_id);
                // Deletes go over XMPP instead of HTTP, and a failure does not stop the loop: the
                // row keeps flag 3 and is tried again later.
                BlJSON obj = XmppUtil.setBlComm("BLCOMM_SET_DEL_TODO",blCommObj.toString());
                if (obj != null && obj.getBoolean("result")) {
                    //删除成功删除本地
                    PlanDAO.getInstance().deltodoForId(todo.id);
                }
            }
            Const.isSyning = false;
        }
    }
    /**
     * 从服务器上拉区新数据
     */
    public boolean getPlanDataForLastTime(String username) {
        boolean result = false;
        // The newest local time, or "0" when the user has no rows.
        String lastTime = PlanDAO.getInstance().getLastTime(username);
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("username",username);
        blCommObj.addAttribute("lastTime",lastTime);
        String s = HttpRequest.sendGet("http://plan.example:9090/plugins/PlanPlugin/plan",
                "type=all"+"&username="+Uri.encode(username)+"&lastTime="+lastTime);
        if (TextUtils.isEmpty(s)) {
            return result;
        }
        BlJSON obj = new BlJSON(s);
        if (obj != null) {
            if (obj.getBoolean("result")) {//如果获取结果成功
                if(!TextUtils.isEmpty(obj.getString("ids"))){//如果有更新的记录
                    // ids, times, createTimes and contents are parallel lists joined by
                    // Const.MARK, which split reads as a regular expression. Entry i of each list
                    // belongs to the same record, so if any of the other lists is shorter than
                    // ids, an ArrayIndexOutOfBoundsException is thrown.
                    String[] idArr = obj.getString("ids").split(Const.MARK);
                    String[] timeArr = obj.getString("times").split(Const.MARK);
                    String[] createTimeArr = obj.getString("createTimes").split(Const.MARK);
                    String[] contentArr = obj.getString("contents").split(Const.MARK);
                    for (int i = 0; i < idArr.length; i++) {
                        PlanItem info = new PlanItem();
                        info.todo_id = idArr[i];
                        info.username = username;
                        info.content = contentArr[i];
                        info.time = timeArr[i];
                        info.createTime = createTimeArr[i];
                        info.flag = PlanItem.NEW;
                        PlanDAO.getInstance().addNewtodo(info);
                    }
                    result =true;
                }
                if(!TextUtils.isEmpty(obj.getString("all_ids"))){//如果删除了记录
                    String[] all_idArr = obj.getString("all_ids").split(Const.MARK);
                    // all_ids is the server's full id list; Utils.getDeletedID gets the local ids
                    // along with it, and every id it returns is deleted locally.
                    List<String> delsArr = Utils.getDeletedID(PlanDAO.getInstance().getAllTodoId(username), all_idArr);
                    if(delsArr.size()>0){
                        for (int i = 0; i < delsArr.size(); i++) {
                            PlanDAO.getInstance().deltodoFortodoId(delsArr.get(i));
                        }
                        result =true;
                    }
                }
                if(!TextUtils.isEmpty(obj.getString("dels"))) {//如果网页端删除记录
                    String[] delArr = obj.getString("dels").split(Const.MARK);
                    if (delArr.length > 0) {
                        for (int j = 0; j < delArr.length; j++) {
                            PlanDAO.getInstance().deltodoFortodoId(delArr[j]);
                        }
                        // The count shown is the number of ids received, even if some of them were
                        // not stored locally.
                        ToastUtil.toast("在网页端删除了"+delArr.length+"记录！");
                        result =true;
                    }
                }
            }
            // A result of "no" clears all the user's rows when any exist (a stored time other than
            // "0") and counts as a change; with nothing stored it counts as no change.
            if(obj.getString("result").equals("no")){
                if(!PlanDAO.getInstance().getLastTime(username).equals("0")){
                    PlanDAO.getInstance().removeAll(username);
                    result =true;
                } else {
                    result =false;
                }
            }
        }
        // true when the reply brought new records, deletions or a reset of stored rows; false when
        // there was no reply and in every other case.
        return result;
    }

    /**
     * 从服务器获取指定记录并保存到本地
     */
    public void getPlanForID(String todo_id) {
        BlCommObj blCommObj = new BlCommObj();
        // Uses the signed-in user name held by CalawaService rather than a parameter.
        blCommObj.addAttribute("username", CalawaService.USER_NAME);
        blCommObj.addAttribute("id", todo_id);
        BlJSON obj = XmppUtil.getBlComm("BLCOMM_GET_FIND_TODO_FOR_ID", blCommObj.toString());
        if (obj != null && obj.getBoolean("result")) {
            //返回结果成功
            String time = obj.getString("time");
            String createTime = obj.getString("createTime");
            String content = obj.getString("content");
            PlanItem info = new PlanItem();
            info.todo_id = todo_id;
            info.username = CalawaService.USER_NAME;
            info.content = content;
            info.time = time;
            info.createTime = createTime;
            info.flag = PlanItem.NEW;
            // Stored with flag NEW, so it joins no sync queue; nothing is broadcast here.
            PlanDAO.getInstance().addNewtodo(info);
        }
    }

    /**
     * 处理推送的记录（添加、编辑、删除）
     *
     * @param blJson
     */
    public void pushPlanData(BlJSON blJson) {
        String Action = blJson.getString("Action");
        if (Action.equals("add")){
            PlanItem info = new PlanItem();
            info.todo_id = blJson.getString("id");
            info.username = blJson.getString("username");
            info.content = blJson.getString("content");
            info.time = blJson.getString("time");
            info.createTime = blJson.getString("createTime");
            // Flag 4 keeps pushed rows out of every sync queue, while findAlltodos still lists
            // them.
            info.flag = 4;
            PlanDAO.getInstance().addNewtodo(info);
        }
        if (Action.equals("edit")){
            PlanItem info = new PlanItem();
            info.todo_id = blJson.getString("id");
            info.username = blJson.getString("username");
            info.content = blJson.getString("content");
            info.flag = 4;
            // Only content and flag change; time keeps its stored value, and an unknown id changes
            // nothing.
            PlanDAO.getInstance().updateEdit(info);
        }
        if (Action.equals("del")){
            //接收到删除推送,删除本地的
            String  id = blJson.getString("id");
            PlanDAO.getInstance().deltodoFortodoId(id);
        }
        //通知前端更新
        Intent intent = new Intent("com.minetro.action.TODO");
        Utils.getContext().sendBroadcast(intent, Utils.getPackegeName());
    }
}
