// Stand-in for the Thunder RTC engine SDK (com.thunder.livesdk), which is not served: the engine's event types.
package com.thunder.livesdk;

public abstract class ThunderEventHandler {
    /** What onLeaveRoom reports: seconds spent in the room. */
    public static class RoomStats {
        public int totalDuration;

        public RoomStats(int totalDuration) {
            this.totalDuration = totalDuration;
        }

        @Override
        public String toString() {
            return "RoomStats{totalDuration=" + totalDuration + "}";
        }
    }

    public static class RemoteVideoStats {
        public int totalFrozenTime;
        public int frozenRate;
    }
}
