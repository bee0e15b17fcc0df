/*
 * Models one checkable group holding child items: as an Observable it announces its own check
 * toggles, and as an Observer it rederives its checked state from its children.
 */
package com.sellaza.taxapp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class GroupBean extends Observable implements Observer,Serializable{
    private String name;
    private String id;
    public int flagSelect;
    private boolean isChecked;
    public List<ChildBean> childBeanList = new ArrayList<ChildBean>();
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public boolean isChecked() {
        return isChecked;
    }
    public void setChecked(boolean checked) {
        isChecked = checked;
    }
    public List<ChildBean> getchildBeanList() {
        return childBeanList;
    }
    public void setchildBeanList(List<ChildBean> childBeanList) {
        this.childBeanList = childBeanList;
    }
    /**
     * Flips the flag, calls setChanged so that notifyObservers actually reaches observers, and
     * passes them the new Boolean.
     */
    public void changeChecked(){
        isChecked = !isChecked;
        setChanged();
        notifyObservers(isChecked);
    }
    @Override
    public void update(Observable observable, Object data) {
        boolean flagcheck = true;
        for (ChildBean childBean : childBeanList){
            if (!childBean.isChecked()){
                flagcheck = false;
            }
        }
        if (flagcheck){
            flagSelect = 1;
        }else {
            flagSelect = 0;
        }
        isChecked = flagcheck;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
}
