package xlarge.dk.progressivemedia.skeleton.pathfinding;

import xlarge.dk.progressivemedia.skeleton.particle.GameMap;

/**
 * Incremental A* over the map grid that searches backwards from the goal to the start, so
 * following parent links from the start yields the route toward the goal.
 */
public final class PathSearch {
	
	// Instance counters
	public static int activeCount = 0;
	public static int peakCount = 0;
	
	private boolean diagonalsBlocked;
	private boolean finished;
	private boolean walkable;
	private int maxSteps;
	
	private int startX, startY;
	private int goalX, goalY;
	
	private long blockMask;
	
	private int id;
	public int refCount;
	private float costScale;
	
	private PathNode openHead;
	private PathNode closedHead;	
	private PathNode openTail;
	private PathNode closedTail;
	private PathPoint pathHead;
	
	public PathSearch(int id, int maxSteps) {
		this.id = id;
		this.startX = 0;
		this.startY = 0;
		this.goalX = 0;
		this.goalY = 0;
		this.refCount = 1;
		this.costScale = 1.0f;
		this.pathHead = null;
		// The maxSteps argument is ignored; every search expands at most 10 open nodes per
		// findPath call.
		this.maxSteps = 10;
		this.openHead = null;
		this.closedHead = null;
		this.openTail = null;
		this.closedTail = null;
		
		activeCount++;
		peakCount = Math.max(activeCount, peakCount);
	}
	
	/**
	 * Estimates distance to the start cell, because the search runs from goal to start. With
	 * diagonals blocked this is Manhattan distance, e.g. node (2,3) to start (5,7) gives 3 + 4 = 7
	 * plus flexCost.
	 */
	private float heuristic(PathNode node, float flexCost) {
		float h;
		if (diagonalsBlocked) {
			h = Math.abs(node.x - startX) + flexCost + Math.abs(node.y - startY);
		} else {
			h = (float)(Math.sqrt((float)((startX - node.x) * (startX - node.x) + (startY - node.y) * (startY - node.y))) * costScale) + flexCost;
		}
		return h;
	}
	
	/**
	 * Returns 0 for a passable cell and 1 for a blocked one. With walkable set, cells carrying any
	 * blockMask flag block; otherwise only flagged cells are passable.
	 */
	private short cellCost(int x, int y) {
		short cost = 1;
		if (GameMap.hasFlag(x, y, blockMask)) {
			if (!walkable) cost = 0;
		} else if (walkable) {
			cost = 0;
		}
		return cost;
	}
	
	/**
	 * Detaches a node from the open or closed list, fixing head and tail, and clears its links so
	 * it can be linked again.
	 */
	private void unlink(PathNode node, boolean open) {
		if (node.prev != null) {
			if (open) {
				if (node == openTail) {
					openTail = node.prev;
				}
			} else {
				if (node == closedTail) {
					closedTail = node.prev;
				}
			}
			node.prev.next = node.next;
			if (node.next != null) {
				node.next.prev = node.prev;
			}
		} else {
			if (open) {
				if (openHead == node) {
					openHead = node.next;
					if (openHead != null) {
						openHead.prev = null;
					}
				}
				if (openTail == node) {
					openTail = openTail.prev;
				}
			} else {
				if (closedHead == node) {
					closedHead = node.next;
					if (closedHead != null) {
						closedHead.prev = null;
					}
				}
			}
		}
		node.prev = null;
		node.next = null;
	}
	
	/**
	 * Appends at the tail of the chosen list; the caller must pass a node that is not linked in
	 * either list.
	 */
	private void link(PathNode node, boolean open) {
		if (open) {
			if (openTail != null) {
				openTail.next = node;
			}
			node.prev = openTail;
			openTail = node;
			if (openHead == null) {
				openHead = node;
			}
		} else {
			if (closedTail != null) {
				closedTail.next = node;
			}
			node.prev = closedTail;
			closedTail = node;
			if (closedHead == null) {
				closedHead = node;
			}
		}
	}
	
	/**
	 * dispose() follows next links, so disposing a head releases every node in that list.
	 */
	private void clearLists() {
		if (openHead != null) {
			openHead.dispose();
			openHead = null;
			openTail = null;
		}
		if (closedHead != null) {
			closedHead.dispose();
			closedHead = null;
			closedTail = null;
		}
	}
	
	/**
	 * Walks backwards through prev links from the last point, lowering the PathPoint live count
	 * once for each point.
	 */
	private void clearPath() {
		if (pathHead != null) {
			PathPoint point = pathHead;
			for (; pathHead != null; pathHead = point) {
				point = pathHead.prev;
				PathPoint purged = pathHead;
				PathPoint.releaseInstance();
				pathHead.prev = null;
				pathHead.next = null;
			}
			pathHead = null;
		}
	}
	
	public final void release() {
		this.clearLists();
		this.clearPath();
		
		activeCount--;
	}
	
	public final void init(int goalX, int goalY, int startX, int startY, float costScale, int[] blockFlags, boolean walkable, boolean diagonalsBlocked) {
		clearLists();															// Clear the open/closed linked lists
		clearPath();															// Clear the actual path linked list
		
		blockMask = 0;
		// Each flag n sets bit n-1 of the mask, e.g. flags 1 and 3 give 0b101. The int shift wraps
		// for flags above 32, and a -1 entry ends the list early.
		for (int i = 0; i < blockFlags.length && blockFlags[i] != -1; i++) {	// Flags up to the first -1 entry
			blockMask |= (long)(1 << (blockFlags[i] - 1));
		}
		
		this.walkable = walkable;												// If set, flagged cells block; otherwise only flagged cells are passable
		this.diagonalsBlocked = diagonalsBlocked;								// Manhattan distance without diagonal moves if true, euclidean distance if false
		finished = false;														// Not finished yet
		
		this.startX = startX;													// Record the start position
		this.startY = startY;
		this.goalX = goalX;														// Record the goal position
		this.goalY = goalY;
		this.costScale = costScale;												// Multiplier for the euclidean distance
		

		// If the start cell is blocked, the open list stays empty and findPath reports the goal
		// alone as the path.
		if (cellCost(startX, startY) == 0) {									// If the start cell is passable
			PathNode node = new PathNode(this.goalX, this.goalY);				// Seed the open list with the goal node
			node.gCost = 0.0f;
			node.fCost = this.heuristic(node, node.gCost);
			this.link(node, true);
		}
	}
	
	public final boolean matches(int goalX, int goalY, int startX, int startY) {
		return this.goalX == goalX && this.goalY == goalY && this.startX == startX && this.startY == startY;
	}
	
	public final int getId() {
		return id;
	}

	/**
	 * Returns null while the search is still running. Call it again each frame until it returns a
	 * point; once a path exists it is cached and returned unchanged.
	 */
	public final PathPoint findPath() {
		
		if (pathHead == null) {

			int steps = 0;													// Number of open list expansions in this call
			while (openHead != null && steps < maxSteps) {					// While the open list is not empty and the step limit for this call is not reached

				PathNode node = openHead;									// Move first node of open list to closed list
				unlink(node, true);
				link(node, false);
				
				// The path is built from the start node along its parent chain, so pathHead ends
				// on the goal end. The walk back to the start goes through prev links.
				if (node.x == startX && node.y == startY) {					// If we reached the start, build the path
					pathHead = new PathPoint(node.x, node.y);				// ..create head path point
					PathNode curr = node;									// ..start at the reached node
					for (; curr.parent != null; curr = curr.parent) {		// ..and follow the parent chain,
						pathHead.next = new PathPoint(curr.parent.x, curr.parent.y);	// ..adding each step to the path point list
						pathHead.next.prev = pathHead;
						pathHead = pathHead.next;
					}
					node.dispose();											// ..release the reached node
					node.parent = null;
					return pathHead;										// ..and return the last point of the path
				}
				
				int xi = node.x;
				int yi = node.y;
				
				for (int col = -1; col <= 1; col++) {						// Loop through all the surrounding tiles
					for (int row = -1; row <= 1; row++) {
						int xj = xi + row;									// Find the x,y position for this neighbor tile
						int yj = yi + col;
						if (!(xj == node.x && yj == node.y)) {				// Skip if this is the current node position
							// With diagonals blocked, only the four orthogonal neighbours are
							// considered.
							if (!(diagonalsBlocked && ((xj == node.x - 1 && yj == node.y - 1) ||  (xj == node.x+1 && yj == node.y-1) ||
													   (xj == node.x - 1 && yj == node.y + 1) ||  (xj==node.x+1 && yj==node.y+1)))) {
								if (xj >= 0 && xj < GameMap.mapWidth && yj >= 0 && yj < GameMap.mapHeight) {
									if (cellCost(xj, yj) == 0) {			// If this neighbor cell is passable
										PathNode neighbor = new PathNode(xj, yj);	// Create the neighbor path node
										boolean canMove = true;
										int dx = node.x - neighbor.x;
										int dy = node.y - neighbor.y;
										if (!diagonalsBlocked) {
											// A diagonal step is allowed only when both
											// orthogonally adjacent cells are passable, so the
											// path never cuts a blocked corner.
											if (dx == 0 || dy == 0 || (cellCost(dx + neighbor.x, neighbor.y) == 0 && cellCost(neighbor.x, dy + neighbor.y) == 0)) {
												// Each step adds its length to the path cost, so a
												// diagonal step costs the square root of 2.
												neighbor.gCost = node.gCost + (float)Math.sqrt((float)(dx * dx + dy * dy));
											} else canMove = false;
										} else neighbor.gCost = node.gCost + 1.0f;
										boolean added = false;
										if (canMove) {							// If moving to the neighbor was allowed
											PathNode trav = openHead;				// Look through the open list first
											store : {
												while (trav != null){
													if (trav.x == neighbor.x && trav.y == neighbor.y) {			// If a position match was found (a path is already here)
														if (neighbor.gCost < trav.gCost) {					// ..re-use the existing node if our new path is cheaper
															unlink(trav, true);
															trav.gCost = neighbor.gCost;
															neighbor.dispose();
														} else {
															trav = null;								// ..otherwise bail
														}
														break store;
													}
													trav = trav.next;
												}
												trav = closedHead;												// Look again, this time in the closed list
												while (true) {
													if (trav == null) {
														trav = neighbor;
														break;
													}
													if (trav.x == neighbor.x && trav.y == neighbor.y) {			// If a position match was found, our new path must beat its cost, otherwise bail
														if (neighbor.gCost < trav.gCost) {
															unlink(trav, false);											// Remove "trav" from the closed list
															trav.gCost = neighbor.gCost;									// ..replacing the path cost; it is added to the open list below
															neighbor.dispose();									// ..since the existing node is re-used, dispose of the new path node instead
															break;
														}								
														trav = null;
														break;
													}
													trav = trav.next;
												}
											}

											// trav is either the new neighbour or a re-used node
											// that has been unlinked; null means an existing node
											// was kept.
											if (trav != null) {					// If a path node was created or re-used set its f-cost and parent
												trav.fCost = heuristic(trav, trav.gCost);									// ..recompute its f-cost
												trav.parent = node;												// ..and set its parent so the final path can be built later
												// Inserts before the first node with a strictly
												// larger f-cost, keeping the open list sorted
												// ascending with ties in arrival order.
												PathNode parentTrav = openHead;										// ..then insert it into the open list, sorted by f-cost
												while (true) {
													if (parentTrav == null) {
														link(trav, true);
														break;
													}
													if (parentTrav.fCost > trav.fCost) {
														if (parentTrav.prev == null) {
															openHead = trav;
														} else {
															parentTrav.prev.next = trav;
														}
														trav.prev = parentTrav.prev;
														trav.next = parentTrav;
														parentTrav.prev = trav;
														break;
													}
													parentTrav = parentTrav.next;
												}
												added = true;
											}
										}
										if (!added) {
											neighbor.dispose();
										}
									}
								}
							}
						}
					}
				}
				steps++;
			}
			
			// When the open list empties without reaching the start, the result is a one-point
			// path at the goal, and that result is cached.
			if (openHead == null) {
				pathHead = new PathPoint(goalX, goalY);
				return pathHead;
			} else {
				return null;
			}
		} else {
			return pathHead;
		}
	}
	

}
