package com.bradalin.service;

/**
 * Stand-in for the cloud SDK's ACUserTask: a timer task of the user. timePoint is
 * "yyyy-MM-dd HH:mm:ss" local time; timeCycle is "once", "day" or "week[0,..,6]" (0 Sunday).
 */
public class ACUserTask {

    private long taskId;
    private String name;
    private String description;
    private String timePoint;
    private String timeCycle;
    private ACUserCommand userCommand;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTimePoint() {
        return timePoint;
    }

    public void setTimePoint(String timePoint) {
        this.timePoint = timePoint;
    }

    public String getTimeCycle() {
        return timeCycle;
    }

    public void setTimeCycle(String timeCycle) {
        this.timeCycle = timeCycle;
    }

    public ACUserCommand getUserCommand() {
        return userCommand;
    }

    public void setUserCommand(ACUserCommand userCommand) {
        this.userCommand = userCommand;
    }
}
