/*
 * Immutable pair of a room id and an account id, built by fetchLiveRooms for each entry of the
 * rooms array, with value equality and hashing over both fields.
 */
package app.api;

/**
 * A live room as listed by GET /stream/rooms/live.
 */
public final class LiveRoom {

    public final String roomId;

    public final String accountId;


    public LiveRoom(String roomId, String accountId) {

        this.roomId = roomId;
        this.accountId = accountId;
    }

    // ------------------------------------------------------------
    // equals()
    // ------------------------------------------------------------
    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LiveRoom)) return false;
        LiveRoom creationRequestOptions = (LiveRoom) other;
        if (!u2.h.a(this.roomId, creationRequestOptions.roomId)) return false;
        if (!u2.h.a(this.accountId, creationRequestOptions.accountId)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Both fields must be non-null for hashing; values from fetchLiveRooms come from
        // getString, which never returns null.
        int result = this.roomId.hashCode();
        result = result * 31 + this.accountId.hashCode();

        return result;
    }

    @Override
    public final String toString() {
        // For example, this prints LiveRoom(roomId=r1, accountId=a1).
        return "LiveRoom(roomId=" + this.roomId + ", accountId=" + this.accountId + ")";
    }

}
