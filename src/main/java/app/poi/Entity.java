/*
 * Base record for anything tracked by identity. It holds a UUID, a ClusterSession reference, a
 * selection flag and a changed flag. A new entity starts out changed, so it reports pending
 * changes until something calls setChanged(false).
 */
package app.poi;

import java.util.UUID;

import app.cluster.ClusterSession;

public class Entity {
	private boolean changed;
	private UUID uuid;
	private ClusterSession state;
	private boolean selected;
	
	public ClusterSession getState(){ return state; }

	public UUID getUuid(){ return uuid; }
	
	public boolean isSelected(){ return selected; }
	
	public boolean isChanged(){ return changed; }
	
	public void markChanged(){
		setChanged(true);
	}

	public void setSelected(final boolean selected){
		this.selected = selected;
	}

	public void setChanged(final boolean state){
		this.changed = state;
	}

	public void setState(final ClusterSession state){
		this.state = state;
	}

	public void setUuid(final UUID uuid){
		this.uuid = uuid;
	}

	/**
	 * Each entity built with no arguments gets a fresh random UUID.
	 */
	public Entity(){
		this(UUID.randomUUID());
	}

	public Entity(UUID uuid2) {
		this.uuid = uuid2;
		changed = true;
		selected = false;
	}

}
