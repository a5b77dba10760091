/*
 * Holds one step-ranking entry in public fields: user name, profile image URL, step count and join
 * state.
 */
package tw.com.meldarix.wghserieslibrary.entity;

public class StepRank {

    public String _UserName;
    public String _ProfileImgUrl;
    public int _Steps;
    public String _JoinState;

    public StepRank(String userName, String profileImgUrl, int steps, String joinState) {
        _UserName = userName;
        _ProfileImgUrl = profileImgUrl;
        _Steps = steps;
        _JoinState = joinState;
    }

}
