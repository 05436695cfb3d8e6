/*
 * Carries one to-do between the tb_todo table, the sync code and the screens, holding the stored
 * columns plus display-only fields such as number; it is Serializable so the whole object can be
 * passed on as one value.
 */
package com.minetro.function.planning;

import java.io.Serializable;

public class PlanItem implements Serializable {
    /**
     * Values for flag: NEW marks a row that matches the server, and ALTER has the value 1, which
     * PlanDAO reads as the pending-add queue.
     */
    public static final int NEW = 0;
    public static final int ALTER = 1;
    /**
     * Display position set by PlanDAO.findAlltodos; PlanDAO never writes it to the table.
     */
    public  int number = 1;
    public String username;
    public String content;
    public String time;
    public String createTime;
    public String todo_id;
    public String sortLetter;
    public boolean checked;
    /**
     * Sync state kept in the flag column: 1 pending add, 2 pending edit, 3 pending delete, 4
     * pushed from the server, and 5 purged on listing.
     */
    public int flag;
    /**
     * Local row id; stays 0 until the row is read back from the table.
     */
    public int id = 0;

    public PlanItem() {
    }

    public PlanItem(int id, String todo_id, String username, String content, String time, int number, int flag, String createTime) {
        super();
        this.todo_id = todo_id;
        this.username = username;
        this.content = content;
        this.time = time;
        this.createTime = createTime;
        this.number = number;
        this.flag = flag;
        this.id = id;
    }

    /**
     * Leaves flag and id at 0.
     */
    public PlanItem(String todo_id, String username, String content, String time, int number,String createTime) {
        super();
        this.todo_id = todo_id;
        this.username = username;
        this.content = content;
        this.time = time;
        this.createTime = createTime;
        this.number = number;
    }

    public PlanItem(String todo_id, String username, String content,
                    String time,String createTime) {
        super();
        this.todo_id = todo_id;
        this.username = username;
        this.content = content;
        this.time = time;
        this.createTime = createTime;
    }


}
