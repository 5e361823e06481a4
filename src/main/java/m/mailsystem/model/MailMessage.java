/*
 * Immutable mail record; markRead returns a copy with read set to true and leaves the original
 * unchanged.
 */
package m.mailsystem.model;

import java.util.UUID;

public record MailMessage(
        UUID id,
        UUID senderId,
        String senderName,
        UUID recipientId,
        String content,
        long timestamp,
        boolean read
) {
    public MailMessage markRead() {
        return new MailMessage(id, senderId, senderName, recipientId, content, timestamp, true);
    }
}
