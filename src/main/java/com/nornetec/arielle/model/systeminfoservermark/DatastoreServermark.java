package com.nornetec.arielle.model.systeminfoservermark;

/**
 * A datastore of the tested servers; servers refer to it by id.
 */
public class DatastoreServermark {
    /**
     * Servers refer to the datastore by this id. It is null until set.
     */
    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
