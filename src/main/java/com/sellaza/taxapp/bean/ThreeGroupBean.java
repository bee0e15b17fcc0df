/*
 * A checkable group over ThreeChildBean items: it announces its own check toggles as an Observable
 * and recomputes its check state from the children as an Observer. It has no id and does not
 * implement Serializable.
 */
package com.sellaza.taxapp.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ThreeGroupBean extends Observable implements Observer{
    private String name;
    public int flagSelect;
    private boolean isChecked;
    public List<ThreeChildBean> threeChildBeanList = new ArrayList<ThreeChildBean>();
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
    public List<ThreeChildBean> getchildBeanList() {
        return threeChildBeanList;
    }
    public void setchildBeanList(List<ThreeChildBean> threeChildBeanList) {
        this.threeChildBeanList = threeChildBeanList;
    }
    /**
     * setChanged must come before notifyObservers, otherwise observers receive nothing; they get
     * the new Boolean as data.
     */
    public void changeChecked(){
        isChecked = !isChecked;
        setChanged();
        notifyObservers(isChecked);
    }
    @Override
    public void update(Observable observable, Object data) {
        boolean flagcheck = true;
        for (ThreeChildBean threeChildBean : threeChildBeanList){
            if (!threeChildBean.isChecked()){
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
}
