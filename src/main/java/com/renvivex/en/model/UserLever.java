/*
 * Profile and level data for a user: background, cloud storage sizes, experience and level
 * figures, member symbols, nickname and avatar URLs. Most accessors store and return values
 * unchanged, with two exceptions. setCloudSize replaces zero with a fallback. setHeadUrl also
 * derives defaultHeadUrl from the last array entry. Because defaultHeadUrl can also be set
 * directly, whichever of setHeadUrl or setDefaultHeadUrl(String) runs last decides its value,
 * unless the array is null or empty.
 */
package com.renvivex.en.model;

public class UserLever {
    private String background; //背景图
    private long cloudSize; //云空间大小
    private long currentCloudSize; //当前空间使用大小
    private int experience; //经验值
    private String[] headUrl; //头像url
    private boolean isLevelUp; //等级提升
    private int level; //当前等级
    private String memberSymbol; //会员标志
    private int needExperience; //升级需要的经验值
    private String nextSymbol; //下一个会员标志
    private int nextSymbolExp; //下一个会员标志经验值
    private int nextSymbolLevel; //下一个会员标志等级
    private String nickName; //昵称
    private String photoUrl; //头像url
    private String defaultHeadUrl;//默认头像，也就是最后一个url

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public long getCloudSize() {
        return cloudSize;
    }

    public void setCloudSize(long cloudSize) {
        // A zero size becomes 1024, so setCloudSize(0) stores 1024 while setCloudSize(500) stores
        // 500; negative values pass through unchanged.
        this.cloudSize = cloudSize == 0 ? 1024 : cloudSize;
    }

    public long getCurrentCloudSize() {
        return currentCloudSize;
    }

    public void setCurrentCloudSize(long currentCloudSize) {
        this.currentCloudSize = currentCloudSize;
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public String[] getHeadUrl() {
        return headUrl;
    }

    /**
     * The caller's array reference is kept as is, so later edits to that array show up in
     * getHeadUrl but do not refresh defaultHeadUrl.
     */
    public void setHeadUrl(String[] headUrl) {
        this.headUrl = headUrl;
        // Derives the default from the new array; for {"a", "b", "c"} the default becomes "c".
        setDefaultHeadUrl();
    }

    public boolean isLevelUp() {
        return isLevelUp;
    }

    public void setLevelUp(boolean levelUp) {
        isLevelUp = levelUp;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getMemberSymbol() {
        return memberSymbol;
    }

    public void setMemberSymbol(String memberSymbol) {
        this.memberSymbol = memberSymbol;
    }

    public int getNeedExperience() {
        return needExperience;
    }

    public void setNeedExperience(int needExperience) {
        this.needExperience = needExperience;
    }

    public String getNextSymbol() {
        return nextSymbol;
    }

    public void setNextSymbol(String nextSymbol) {
        this.nextSymbol = nextSymbol;
    }

    public int getNextSymbolExp() {
        return nextSymbolExp;
    }

    public void setNextSymbolExp(int nextSymbolExp) {
        this.nextSymbolExp = nextSymbolExp;
    }

    public int getNextSymbolLevel() {
        return nextSymbolLevel;
    }

    public void setNextSymbolLevel(int nextSymbolLevel) {
        this.nextSymbolLevel = nextSymbolLevel;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * A null or empty array leaves any earlier defaultHeadUrl in place rather than clearing it to
     * null.
     */
    private void setDefaultHeadUrl() {
        if (headUrl == null || headUrl.length == 0) return;
        this.defaultHeadUrl = headUrl[headUrl.length - 1];
    }

    /**
     * Overrides the derived value directly; a later setHeadUrl with a non-empty array replaces it
     * again.
     */
    public void setDefaultHeadUrl(String defaultHeadUrl) {
        this.defaultHeadUrl = defaultHeadUrl;
    }

    public String getDefaultHeadUrl() {
        return defaultHeadUrl;
    }
}
