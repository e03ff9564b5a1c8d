package com.ibm.jgfw;

/**
 * Serializable IPlayer holding a name, an organization and an eligibility flag.
 */
public class Player implements IPlayer {

    private static final long serialVersionUID = 310L;

    protected String name;
    protected String organization;
    protected boolean isEligable;

    /**
     * Initialize Player name and organization
     */
    public Player(String name, String organization, boolean isEligable) {
        this.name = name;
        this.organization = organization;
        this.isEligable = isEligable;
        // A null name or organization becomes N/A, so the getters and toString never yield null
        // for them.
        if (name == null) {
            this.name = "N/A"; //$NON-NLS-1$
        }
        if (organization == null) {
            this.organization = "N/A"; //$NON-NLS-1$
        }
    }

    /**
     * @return the name of this player
     */
    public String getName() {
        return name;
    }

    /**
     * @return the organization of this player
     */
    public String getOrganization() {
        return organization;
    }

    /**
     * @return if this player is eligable to receive competition awards
     */
    public boolean isEligable() {
        return isEligable;
    }

    public String toString() {
        return "Player [" + getName() + "/" + getOrganization() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    }

}
