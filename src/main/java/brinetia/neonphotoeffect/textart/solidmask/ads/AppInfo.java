/*
 * Holds one listed app's name, link, logo URL, banner URL and account as package-visible fields
 * filled through setters, with getters only for name, link and logo.
 */
package brinetia.neonphotoeffect.textart.solidmask.ads;

public class AppInfo {
    String name, link, logo,banner,account;

    public String getName() {
        return name;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getLink() {
        return link;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }


}
