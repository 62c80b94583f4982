/*
 * Response for an upgrade check. Its data is an UpgradeInfo, which holds an upgrade flag, a
 * version, the upgrade text and a forced-upgrade flag.
 */
package com.pribevel.imagerecover.bean.http.response;

public class UpgradeResponseBean extends ResponseBaseBean<UpgradeResponseBean.UpgradeInfo> {
    /**
     * Unlike the order and pay payloads, this nested class is static, so it can be created without
     * an enclosing response. Its setters return void and cannot be chained.
     */
    public static class UpgradeInfo{

        /**
         * 是否更新
         */
        private int upgrade;
        /**
         * 版本号
         */
        private String upgradeversion;
        /**
         * 升级内容
         */
        private String upgradecontent;
        /**
         * 是否强制更新
         */
        private int forceupgrade;

        /**
         * Both flags are ints, so they read 0 when the response never set them.
         */
        public int getForceupgrade() {
            return forceupgrade;
        }

        public void setForceupgrade(int forceupgrade) {
            this.forceupgrade = forceupgrade;
        }

        public int getUpgrade() {
            return upgrade;
        }

        public void setUpgrade(int upgrade) {
            this.upgrade = upgrade;
        }

        public String getUpgradeversion() {
            return upgradeversion;
        }

        public void setUpgradeversion(String upgradeversion) {
            this.upgradeversion = upgradeversion;
        }

        public String getUpgradecontent() {
            return upgradecontent;
        }

        public void setUpgradecontent(String upgradecontent) {
            this.upgradecontent = upgradecontent;
        }
    }
}
