/*
 * Menu entry with an id that can be set but not read here, and a readable name.
 */
package bean;

/**
 * 导航菜单的一项.
 */
public class NavigateClassify {

    private int id;
    private String name;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
