package me.fenvoto.nothacks;

/**
 * Server TPS meter: scheduled to run every tick, it notes when each tick ran, and getTPS gives the
 * ticks per second over the last 100 ticks.
 */
public class Lag implements Runnable {
    private static final long[] ticks = new long[100];

    private static int tickCount = 0;

    /**
     * A new meter starts afresh, so ticks from before the plugin was enabled again do not count.
     */
    public Lag() {
        tickCount = 0;
    }

    @Override
    public void run() {
        tick(System.nanoTime());
    }

    static void tick(long nanos){
        ticks[tickCount % ticks.length] = nanos;
        tickCount++;
    }

    /**
     * 20 (the most a server runs) until two ticks have been noted.
     */
    public static double getTPS(){
        int counted = Math.min(tickCount, ticks.length);
        if (counted < 2){
            return 20.0;
        }
        long newest = ticks[(tickCount - 1) % ticks.length];
        long oldest = ticks[(tickCount - counted) % ticks.length];
        double seconds = (newest - oldest) / 1e9;
        // Ticks run back to back measure above 20; the server never runs faster than 20.
        return Math.min(20.0, (counted - 1) / seconds);
    }
}
