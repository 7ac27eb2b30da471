/*
 * Holds one recorded flag: its type, free-text info and the server TPS captured with it, set once
 * and read through getters.
 */
package me.fenvoto.nothacks;

public class Flag {
    private String type;

    private String info;

    private double tps;

    public Flag(String type, String info, double tps){
        this.type = type;
        this.info = info;
        this.tps = tps;
    }

    public double getTps() {
        return tps;
    }

    public String getInfo() {
        return info;
    }

    public String getType() {
        return type;
    }
}
