package com.minetro.function.planning;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.minetro.helper.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class PlanDAO {

    /**
     * Opened once in the constructor and shared by every method; no method closes it, so it stays
     * open as long as the singleton exists.
     */
    private SQLiteDatabase db = null;
    private DBHelper helper = null;
    /**
     * volatile so that a thread passing the unlocked check in getInstance sees a fully built
     * instance made on another thread.
     */
    public static volatile PlanDAO mInstance = null;
    private static final String LOCK = new String();


    private PlanDAO() {
        helper = DBHelper.getInstance();
        db = helper.getWritableDatabase();
    }

    /**
     * 单例获取
     * @return
     */
    public static PlanDAO getInstance() {
        // The first check skips the lock once the instance exists; the second check, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if (mInstance == null) {
            synchronized (LOCK) {
                if (mInstance == null) {
                    mInstance = new PlanDAO();
                }
            }
        }
        return mInstance;
    }

    /**
     * 添加
     * @param Info
     */
    public void add(PlanItem Info) {
        ContentValues values = new ContentValues();
        values.put("username", Info.username);
        values.put("content", Info.content);
        values.put("time", Info.time);
        values.put("createTime", Info.createTime);
        values.put("todo_id", Info.todo_id);
        values.put("flag", Info.flag);
        db.insert("tb_todo", "", values);
    }

    /**
     * 添加新计划
     * @param Info
     */
    public void addNewtodo(PlanItem Info) {
        ContentValues values = new ContentValues();
        values.put("username", Info.username);
        values.put("content", Info.content);
        values.put("time", Info.time);
        values.put("createTime", Info.createTime);
        values.put("todo_id", Info.todo_id);
        values.put("flag", Info.flag);
        db.replace("tb_todo", "", values);
    }

    /**
     * 根据id更新todo
     * @param Info
     */
    public boolean updatetodoForId(PlanItem Info) {
        // Also writes the local id, so if id is the table's key the replace overwrites the queued
        // row in place; the sync code uses this to store the server id, times and new flag on that
        // row.
        ContentValues values = new ContentValues();
        values.put("id", Info.id);
        values.put("todo_id", Info.todo_id);
        values.put("username", Info.username);
        values.put("content", Info.content);
        values.put("time", Info.time);
        values.put("createTime", Info.createTime);
        values.put("flag", Info.flag);
        db.replace("tb_todo", "", values);
        return false;
    }

    /**
     * 更新编辑
     * @param Info
     * @return
     */
    public boolean updateEdit(PlanItem Info) {
        ContentValues values = new ContentValues();
        values.put("content", Info.content);
        values.put("flag", Info.flag);
        int count = db.update("tb_todo", values, "todo_id=?", new String[]{Info.todo_id});
        return count > 0;
    }

    /**
     * 更新状态
     * @param Info
     * @return
     */
    public boolean updateFlag(PlanItem Info) {
        // Same lookup as updateEdit, but only flag changes.
        ContentValues values = new ContentValues();
        values.put("flag", Info.flag);
        int count = db.update("tb_todo", values, "todo_id=?", new String[]{Info.todo_id});
        return count > 0;
    }

    /**
     * 根据ID更新todo状态
     * @param id
     * @param flag
     * @return
     */
    public boolean updateFlagForID(int id,int flag) {
        ContentValues values = new ContentValues();
        values.put("flag", flag);
        // The int id is turned into text because selection arguments are bound as strings; the
        // sync code calls this to put a refused row back into a retry queue.
        int count = db.update("tb_todo", values, "id=?", new String[]{id+""});
        return count > 0;
    }

    /**
     * 更新编辑
     * @param Info
     * @return
     */
    public boolean updateAddtoEdit(PlanItem Info) {
        ContentValues values = new ContentValues();
        values.put("content", Info.content);
        int count = db.update("tb_todo", values, "id=?", new String[]{Info.id+""});
        return count > 0;
    }

    //删除用户所有计划
    public boolean removeAll(String username){
        //使用占位符可以防止SQL注入
        db.execSQL("delete from tb_todo where username=?", new Object[]{username});
        // Returns true whether or not any rows matched.
        return true;
    }

    /**
     * 根据用户名
     * 查询所有todo放入列表
     * @param username
     * @return
     */
    public List<PlanItem> findAlltodos(String username) {
        // Rows with flag 5 are deleted before every listing, so they never appear in the result.
        deltodoForFlag(5);
        List<PlanItem> TodoItems = new ArrayList<PlanItem>();
        // The first query takes every row that is not a pending add (1) or a pending delete (3);
        // the second takes only pending adds, which are listed separately.
        String sql_default = "select * from tb_todo where username=? AND flag!=1 AND flag!=3 ORDER BY createTime ASC";
        String sql_add = "select * from tb_todo where username=? AND flag=1";
        Cursor cursor_default = db.rawQuery(sql_default, new String[] { username });
        Cursor cursor_add = db.rawQuery(sql_add, new String[] { username });
        // A running display position shared across both cursors, starting at 1.
        int number = 1;
        while (cursor_default.moveToNext()) {
            PlanItem todo = new PlanItem(cursor_default.getInt(0),
                    cursor_default.getString(1), cursor_default.getString(2),
                    cursor_default.getString(3),cursor_default.getString(4),number,cursor_default.getInt(5),cursor_default.getString(6));
            // Inserting at index 0 reverses the ascending createTime order: rows created at t1 and
            // then t2 become [t2 as 2, t1 as 1].
            TodoItems.add(0,todo);
            number++;
        }
        while (cursor_add.moveToNext()) {
            PlanItem todo = new PlanItem(cursor_add.getInt(0),
                    cursor_add.getString(1), cursor_add.getString(2),
                    cursor_add.getString(3),cursor_add.getString(4),number,cursor_add.getInt(5),cursor_add.getString(6));
            // Pending adds are pushed on top afterwards, so they come first: one pending row C
            // turns the list above into [C as 3, t2 as 2, t1 as 1].
            TodoItems.add(0,todo);
            number++;
        }
        cursor_default.close();
        cursor_add.close();
        return TodoItems;
    }

    /**
     * 查询添加失败的todo放入列表
     * @return
     */
    public List<PlanItem> findtodosForAdd() {
        List<PlanItem> TodoItems = new ArrayList<PlanItem>();
        String sql_add = "select * from tb_todo where flag=1";
        // There is no username filter, so the queue holds pending adds of every user on the
        // device.
        Cursor cursor_add = db.rawQuery(sql_add, null);
        while (cursor_add.moveToNext()) {
            PlanItem todo = new PlanItem();
            todo.id = cursor_add.getInt(0);
            todo.todo_id = cursor_add.getString(1);
            todo.username = cursor_add.getString(2);
            todo.content = cursor_add.getString(3);
            todo.time = cursor_add.getString(4);
            todo.flag = cursor_add.getInt(5);
            todo.createTime = cursor_add.getString(6);
            TodoItems.add(todo);
        }
        cursor_add.close();
        return TodoItems;
    }

    /**
     * 查询编辑失败的todo放入列表
     * @return
     */
    public List<PlanItem> findtodosForEdit() {
        List<PlanItem> TodoItems = new ArrayList<PlanItem>();
        String sql_edit = "select * from tb_todo where flag=2";
        Cursor cursor_edit = db.rawQuery(sql_edit, null);
        while (cursor_edit.moveToNext()) {
            PlanItem todo = new PlanItem();
            todo.id = cursor_edit.getInt(0);
            todo.todo_id = cursor_edit.getString(1);
            todo.username = cursor_edit.getString(2);
            todo.content = cursor_edit.getString(3);
            todo.time = cursor_edit.getString(4);
            todo.flag = cursor_edit.getInt(5);
            todo.createTime = cursor_edit.getString(6);
            // Inserted at index 0, so this list runs in reverse cursor order, while
            // findtodosForAdd keeps cursor order.
            TodoItems.add(0,todo);
        }
        cursor_edit.close();
        return TodoItems;
    }

    /**
     * 查询待删除的todo放入列表
     * @return
     */
    public List<PlanItem> findtodosForDel() {
        List<PlanItem> TodoItems = new ArrayList<PlanItem>();
        String sql_del = "select * from tb_todo where flag=3";
        Cursor cursor_del = db.rawQuery(sql_del, null);
        while (cursor_del.moveToNext()) {
            PlanItem todo = new PlanItem();
            todo.id = cursor_del.getInt(0);
            todo.todo_id = cursor_del.getString(1);
            todo.username = cursor_del.getString(2);
            todo.content = cursor_del.getString(3);
            todo.time = cursor_del.getString(4);
            todo.flag = cursor_del.getInt(5);
            todo.createTime = cursor_del.getString(6);
            TodoItems.add(0,todo);
        }
        cursor_del.close();
        return TodoItems;
    }

    /**
     * 查询所有计划id获得列表
     */
    public List<String> getAllTodoId(String username) {
        List<String> todoIds = new ArrayList<String>();
        // Returns the server ids of all the user's rows whatever their flag;
        // getPlanDataForLastTime compares them with the server's full list to find deleted
        // records.
        String sql = "select todo_id from tb_todo where username=?";
        Cursor cursor = db.rawQuery(sql, new String[] { username });
        while (cursor.moveToNext()) {
            todoIds.add(cursor.getInt(0)+"");
        }
        cursor.close();
        return todoIds;
    }

    /**
     * 查询todo_id最大值
     */
    public int getMaxValueId() {
        // Rows with flag 1 are left out of the maximum. An aggregate always yields one row, so
        // moveToFirst succeeds even on an empty table, and the value is then NULL.
        String sql = "select max(todo_id) from tb_todo where flag!=1";
        Cursor cursor = db.rawQuery(sql, null);
        int id = 0;
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    /**
     * 查询time最大值
     */
    public String getLastTime(String username) {
        String sql = "select max(time) from tb_todo where username=?";
        Cursor cursor = db.rawQuery(sql, new String[] { username });
        // Starts at "0", the value callers treat as no stored rows.
        String result = "0";
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        cursor.close();
        // max(time) is NULL when the user has no rows; getString then gives null, which isEmpty
        // catches, so the result falls back to "0".
        if(TextUtils.isEmpty(result)){
            result = "0";
        }
        return result;
    }


    //删除待办事项
    public void delcontent(String username,String todo_id) {
        db.delete("tb_todo", " todo_id=? and username=?",
                new String[] { todo_id,username});
    }

    //根据todo_id删除待办事项
    public void deltodoFortodoId(String todo_id) {
        db.delete("tb_todo", " todo_id=?",
                new String[] { todo_id });
    }

    //根据id删除待办事项
    public void deltodoForId(int id) {
        db.delete("tb_todo", " id=?",
                new String[] {id+""});
    }

    //根据flag删除待办事项
    public void deltodoForFlag(int flag) {
        // findAlltodos calls this with 5 to purge rows before listing.
        db.delete("tb_todo", " flag=?",
                new String[] { flag+"" });
    }

}
