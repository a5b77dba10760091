/*
 * Fixed once built: the constructor sets all seven fields, and only getters follow. isWeekComment
 * and ranking are kept as Strings, so a test against "1" or "-1" must use equals rather than ==.
 */
package tw.com.meldarix.wghserieslibrary.entity;

/**
 * One row of the suggestion list: a week comment (isWeekComment "1") or a top-level nurse
 * question (isWeekComment "0", ranking "-1"), as DatabaseHelper.getSuggestionList reads them.
 */
public class SuggestionListEntity {
    private int id;
    private String title;
    private String date;
    private String displayName;
    private String profileImgUrl;
    private String isWeekComment;
    private String ranking;

    /**
     * Stores every argument as given, nulls included.
     */
    public SuggestionListEntity(int id, String title, String date, String displayName, String profileImgUrl, String isWeekComment, String ranking) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.displayName = displayName;
        this.profileImgUrl = profileImgUrl;
        this.isWeekComment = isWeekComment;
        this.ranking = ranking;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public String getIsWeekComment() {
        return isWeekComment;
    }

    public String getRanking() {
        return ranking;
    }
}
