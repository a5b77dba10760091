/*
 * Holds one comment entry: an id, a server id, a date, a display name, comment text, a diet-id
 * list string and a content string. All of these are public fields that callers read and write
 * directly.
 */
package tw.com.meldarix.wghserieslibrary.entity;

public class CommentData {
    public int _CommentId;
    public int _ServerId;
    public String _CommentDate;
    public String _DisplayName;
    public String _Comment;
    public String _DetailDietIdList;
    public String _Content;

    /**
     * Copies each argument into its field unchanged, with no null or format checks. This is the
     * only constructor, so all seven values must be supplied.
     */
    public CommentData(int id, int ServerId, String CommentDate, String DisplayName, String Comment, String DetailDietIdList, String Content) {
        _CommentId = id;
        _ServerId = ServerId;
        _CommentDate = CommentDate;
        _DisplayName = DisplayName;
        _Comment = Comment;
        _DetailDietIdList = DetailDietIdList;
        _Content = Content;
    }
}
