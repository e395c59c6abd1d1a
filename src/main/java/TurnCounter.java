/**
 * Records each turn's changes as an undo log. Every recording method appends an action code, plus
 * the values needed to reverse it, at num_of_actions and counts it in the open combination,
 * combination_size[num_of_combinations]. newTurn clears the log, and newCombination closes the
 * open group and opens an empty one. undo then reverts the most recently closed group through
 * undoOne, newest action first. Destroy, race-change and move entries must be recorded before the
 * object changes, because they read its current state.
 */
public class TurnCounter{
	/**
	 * Number of recorded entries and the index of the next one; actions and parameters have 1000
	 * slots.
	 */
	public static int num_of_actions=0;
	/**
	 * Index of the open combination, not a count of groups: after newTurn it is 0 and group 0 is
	 * open.
	 */
	public static int num_of_combinations=0;
	public static int[] actions=new int[1000];
	public static int[] combination_size=new int[1000];
	/**
	 * Per-action argument arrays; creation entries store only -1 because their undo removes the
	 * last object instead.
	 */
	public static int[][] parameters=new int[1000][];
	
	public final static int action_create_unit=0;
	public final static int action_create_tower=1;
	public final static int action_levelup_unit=2;
	public final static int action_levelup_tower=3;
	public final static int action_destroy_unit=4;
	public final static int action_destroy_tower=5;
	public final static int action_create_capital=6;
	public final static int action_destroy_capital=7;
	public final static int action_create_gold=8;
	public final static int action_destroy_gold=9;
	public final static int action_add_money=10;
	public final static int action_create_tree=11;
	public final static int action_destroy_tree=12;
	public final static int action_change_race=13;
	public final static int action_change_unit_activity=14;
	public final static int action_move_unit=15;
		
	public static void newTurn(){
		// Only the counters are reset; old entries stay in the arrays until later records
		// overwrite them.
		num_of_combinations=0;
		combination_size[0]=0;
		num_of_actions=0;
	}
	
	
	/**
	 * Closes the open group. undo expects this call after the group it should revert, because it
	 * reads combination_size[num_of_combinations-1].
	 */
	public static void newCombination(){
		num_of_combinations++;
		combination_size[num_of_combinations]=0;
	}
	
	public static void createUnit(){
		System.out.println("createUnit");
		actions[num_of_actions]=action_create_unit;
		
		// Each recorder drops the slot's previous argument array and requests a collection before
		// allocating the new one.
		parameters[num_of_actions]=null;
		System.gc();
		
		parameters[num_of_actions]=new int[1];
		// The -1 is never read: undoing create_unit destroys Unit.number-1.
		parameters[num_of_actions][0]=-1;
		num_of_actions++;
		combination_size[num_of_combinations]++;
	}
	
	public static void createTower(){
		System.out.println("createTower");
		actions[num_of_actions]=action_create_tower;
		
		parameters[num_of_actions]=null;
		System.gc();
		
		parameters[num_of_actions]=new int[1];
		parameters[num_of_actions][0]=-1;
		num_of_actions++;
		combination_size[num_of_combinations]++;
	}
	
	public static void levelUpUnit(int unit_num){
		System.out.println("levelUpUnit");
		actions[num_of_actions]=action_levelup_unit;
		
		parameters[num_of_actions]=null;
		System.gc();
		
		parameters[num_of_actions]=new int[1];
		parameters[num_of_actions][0]=unit_num;
		num_of_actions++;
		combination_size[num_of_combinations]++;
	}
	
	public static void levelUpTower(int tower_num){
		System.out.println("levelUpTower");
		actions[num_of_actions]=action_levelup_tower;
		
		parameters[num_of_actions]=null;
		System.gc();
		
		parameters[num_of_actions]=new int[1];
		parameters[num_of_actions][0]=tower_num;
		num_of_actions++;
		combination_size[num_of_combinations]++;
	}
	
	public static void destroyUnit(int unit_num){
		System.out.println("destroyUnit");
		actions[num_of_actions]=action_destroy_unit;
		
		parameters[num_of_actions]=null;
		System.gc();
		
		// Index, position, level and activity (1 or 0) are saved so undo can recreate the unit in
		// the same slot. It must be called before the unit is removed.
		parameters[num_of_actions]=new int[5];
		parameters[num_of_actions][0]=unit_num;
		parameters[num_of_actions][1]=Unit.X[unit_num];
		parameters[num_of_actions][2]=Unit.Y[unit_num];
		parameters[num_of_actions][3]=Unit.level[unit_num];
		parameters[num_of_actions][4]=Unit.is_active[unit_num]?1:0;
		num_of_actions++;
		combination_size[num_of_combinations]++;
	}
	
	public static void destroyTower(int tower_num){
		System.out.println("destroyTower");
		actions[num_of_actions]=action_destroy_tower;
		
		parameters[num_of_actions]=null;
		System.gc();
		
		// Same snapshot as destroyUnit, without the activity flag.
		parameters[num_of_actions]=new int[4];
		parameters[num_of_actions][0]=tower_num;
		parameters[num_of_actions][1]=Tower.X[tower_num];
		parameters[num_of_actions][2]=Tower.Y[tower_num];
		parameters[num_of_actions][3]=Tower.level[tower_num];
		num_of_actions++;
		combination_size[num_of_combinations]++;
	}
	
	public static void createCapital(){
		System.out.println("createCapital");
		actions[num_of_actions]=action_create_capital;
		
		parameters[num_of_actions]=null;
		System.gc();
		
		parameters[num_of_actions]=new int[1];
		parameters[num_of_actions][0]=-1;
		num_of_actions++;
		combination_size[num_of_combinations]++;
	}
	
	public static void destroyCapital(int capital_num){
		System.out.println("destroyCapital");
		actions[num_of_actions]=action_destroy_capital;
		
		parameters[num_of_actions]=null;
		System.gc();
		
		parameters[num_of_actions]=new int[3];
		parameters[num_of_actions][0]=capital_num;
		parameters[num_of_actions][1]=Capital.X[capital_num];
		parameters[num_of_actions][2]=Capital.Y[capital_num];
		num_of_actions++;
		combination_size[num_of_combinations]++;
	}

	public static void createGold(){
		System.out.println("createGold");
		actions[num_of_actions]=action_create_gold;
		
		parameters[num_of_actions]=null;
		System.gc();
		
		parameters[num_of_actions]=new int[1];
		parameters[num_of_actions][0]=-1;
		num_of_actions++;
		combination_size[num_of_combinations]++;
	}
	
	public static void destroyGold(int gold_num){
		System.out.println("destroyGold");
		actions[num_of_actions]=action_destroy_gold;
		
		parameters[num_of_actions]=null;
		System.gc();
		
		parameters[num_of_actions]=new int[3];
		parameters[num_of_actions][0]=gold_num;
		parameters[num_of_actions][1]=Gold.X[gold_num];
		parameters[num_of_actions][2]=Gold.Y[gold_num];
		num_of_actions++;
		combination_size[num_of_combinations]++;
	}
	
	/**
	 * Records money added to one territory of a player; undo subtracts the same amount.
	 */
	public static void addMoney(int player, int ter, int money){
		System.out.println("addMoney");
		actions[num_of_actions]=action_add_money;
		
		parameters[num_of_actions]=null;
		System.gc();
		
		parameters[num_of_actions]=new int[3];
		parameters[num_of_actions][0]=player;
		parameters[num_of_actions][1]=ter;
		parameters[num_of_actions][2]=money;
		num_of_actions++;
		combination_size[num_of_combinations]++;
	}
	
	public static void createTree(){
		System.out.println("createTree");
		actions[num_of_actions]=action_create_tree;
		
		parameters[num_of_actions]=null;
		System.gc();
		
		parameters[num_of_actions]=new int[1];
		parameters[num_of_actions][0]=-1;
		num_of_actions++;
		combination_size[num_of_combinations]++;
	}
	
	public static void destroyTree(int tree_num){
		System.out.println("destroyTree");
		actions[num_of_actions]=action_destroy_tree;
		
		parameters[num_of_actions]=null;
		System.gc();
		
		// Tree.destroy calls this before shifting its arrays, so these reads still see the entry
		// being removed.
		parameters[num_of_actions]=new int[4];
		parameters[num_of_actions][0]=tree_num;
		parameters[num_of_actions][1]=Tree.X[tree_num];
		parameters[num_of_actions][2]=Tree.Y[tree_num];
		parameters[num_of_actions][3]=Tree.kind[tree_num];
		num_of_actions++;
		combination_size[num_of_combinations]++;
	}

	/**
	 * Must run before Map.race changes: it stores the hex and its current race, which undo writes
	 * back.
	 */
	public static void changeRace(int hexX, int hexY){
		System.out.println("changeRace From "+Data.RACENAME[Map.race[hexY][hexX]]);
		actions[num_of_actions]=action_change_race;
		
		parameters[num_of_actions]=null;
		System.gc();
		
		parameters[num_of_actions]=new int[3];
		
		parameters[num_of_actions][0]=hexX;
		parameters[num_of_actions][1]=hexY;
		parameters[num_of_actions][2]=Map.race[hexY][hexX];
		
		num_of_actions++;
		combination_size[num_of_combinations]++;
	}
	
	public static void changeUnitActivity(int unit_num){
		System.out.println("changeUnitActivity");
		actions[num_of_actions]=action_change_unit_activity;
		
		parameters[num_of_actions]=null;
		System.gc();
		
		parameters[num_of_actions]=new int[1];
		
		parameters[num_of_actions][0]=unit_num;
		
		num_of_actions++;
		combination_size[num_of_combinations]++;
	}
	
	/**
	 * Saves the unit's current cell, so it must be recorded before the move; undo puts the unit
	 * back there.
	 */
	public static void moveUnit(int unit_num){
		System.out.println("moveUnit");
		actions[num_of_actions]=action_move_unit;
		
		parameters[num_of_actions]=null;
		System.gc();
		
		parameters[num_of_actions]=new int[3];
		
		parameters[num_of_actions][0]=unit_num;
		parameters[num_of_actions][1]=Unit.X[unit_num];
		parameters[num_of_actions][2]=Unit.Y[unit_num];
		
		num_of_actions++;
		combination_size[num_of_combinations]++;
	}
	
	/**
	 * Prints the action codes of the last closed group, newest first.
	 */
	public static void printStack(){
		for(int i=0;i<combination_size[num_of_combinations-1];i++){
			System.out.println(actions[num_of_actions-1-i]);
		}
	}
	
	/**
	 * Reverts the last closed group and leaves its slot as the empty open group. The loop bound is
	 * read from that group, while undoOne's extra decrements touch the open group, so the bound
	 * stays fixed. Example: with sizes 3 and 0 (open) and num_of_combinations 1, three actions are
	 * undone, and num_of_combinations ends at 0 with size 0.
	 */
	public static void undo(){
		printStack();
		
		for(int i=0;i<combination_size[num_of_combinations-1];i++)
			undoOne();
		
		num_of_combinations--;
		combination_size[num_of_combinations]=0;
		
		//перестраиваем владения
		for(int i=0;i<Players.num_of_players;i++)
			Players.players[i].rebuildTerritories();
		
	}

	/**
	 * Reverts the newest entry at num_of_actions-1, pops it after the switch and then recounts the
	 * balance of the player whose turn it is.
	 */
	public static void undoOne(){
		System.out.print("Undo ");
		int num, X, Y, level, number, other_race;
		
		switch(actions[num_of_actions-1]){
			case action_create_unit:
				System.out.println("create_unit");
				Unit.destroy(Unit.number-1);
				num_of_actions--;
				combination_size[num_of_combinations]--;
			break;
			case action_create_tower:
				System.out.println("create_tower");
				Tower.destroy(Tower.number-1);
				num_of_actions--;
				combination_size[num_of_combinations]--;
			break;
			case action_levelup_unit:
				System.out.println("levelup_unit");
				// The level is lowered at the recorded index, so the unit must still occupy that
				// slot.
				num=parameters[num_of_actions-1][0];
				Unit.level[num]--;
			break;
			case action_levelup_tower:
				System.out.println("levelup_tower");
				num=parameters[num_of_actions-1][0];
				Tower.level[num]--;
			break;
			case action_destroy_unit:
				System.out.println("destroy_unit");
				number=parameters[num_of_actions-1][0];
				X=parameters[num_of_actions-1][1];
				Y=parameters[num_of_actions-1][2];
				level=parameters[num_of_actions-1][3];
				
				// Recreated at its old index, after which its saved activity flag is restored.
				Unit.create(number, X, Y, level);
				Unit.is_active[number]=(parameters[num_of_actions-1][4]==1);
			break;
			case action_destroy_tower:
				System.out.println("destroy_tower");
				number=parameters[num_of_actions-1][0];
				X=parameters[num_of_actions-1][1];
				Y=parameters[num_of_actions-1][2];
				level=parameters[num_of_actions-1][3];
				
				Tower.create(number, X, Y, level);
			break;
			case action_create_capital:
				System.out.println("create_capital");
				Capital.destroy(Capital.number-1);
				num_of_actions--;
				combination_size[num_of_combinations]--;
			break;
			case action_destroy_capital:
				System.out.println("destroy_capital");
				number=parameters[num_of_actions-1][0];
				X=parameters[num_of_actions-1][1];
				Y=parameters[num_of_actions-1][2];
				
				Capital.create(number, X, Y);
			break;
			case action_create_gold:
				System.out.println("create_gold");
				Gold.destroy(Gold.number-1);
				num_of_actions--;
				combination_size[num_of_combinations]--;
			break;
			case action_destroy_gold:
				System.out.println("destroy_gold");
				number=parameters[num_of_actions-1][0];
				X=parameters[num_of_actions-1][1];
				Y=parameters[num_of_actions-1][2];
				
				Gold.create(number, X, Y);
			break;
			case action_add_money:
				System.out.println("add_money "+Data.RACENAME[Players.players[parameters[num_of_actions-1][0]].race]
								+" ter "+parameters[num_of_actions-1][1]
								+" money "+parameters[num_of_actions-1][2]);
				int player=parameters[num_of_actions-1][0];
				int ter=parameters[num_of_actions-1][1];
				int money=parameters[num_of_actions-1][2];
				
				// The recorded amount is subtracted from that territory's money.
				Players.players[player].money[ter]-=money;
			break;
			case action_create_tree:
				System.out.println("create_tree");
				// Tree.destroy logs its own destroy_tree entry and counts it in the open group.
				// The next two decrements remove that entry, and the decrement after the switch
				// pops the create_tree record itself.
				Tree.destroy(Tree.number-1);
				num_of_actions--;
				combination_size[num_of_combinations]--;
			break;
			case action_destroy_tree:
				System.out.println("destroy_tree");
				number=parameters[num_of_actions-1][0];
				X=parameters[num_of_actions-1][1];
				Y=parameters[num_of_actions-1][2];
				int kind=parameters[num_of_actions-1][3];
				
				// The indexed Tree.create logs nothing, so no extra decrements are needed here.
				Tree.create(number, X, Y, kind);
			break;
			case action_change_race:
				System.out.println("change_race to "+parameters[num_of_actions-1][2]);
				X=parameters[num_of_actions-1][0];
				Y=parameters[num_of_actions-1][1];
				int race=parameters[num_of_actions-1][2];
				
				// The current race is read before the old one is restored. The player who loses the
				// hex again gets rebuilt; undo rebuilds every player after the whole group.
				other_race=Map.race[Y][X];
								
				Map.race[Y][X]=race;

				for(int i=0;i<Players.num_of_players;i++){
					if(Players.players[i].race==other_race){
						Players.players[i].rebuildTerritories();
						break;
					}
				}
			break;
			case action_change_unit_activity:
				System.out.println("change_unit_activity");
				number=parameters[num_of_actions-1][0];
				
				Unit.changeActivity(number);
				
				num_of_actions--;
				combination_size[num_of_combinations]--;
			break;
			case action_move_unit:
				System.out.println("move_unit");
				number=parameters[num_of_actions-1][0];
				int x=parameters[num_of_actions-1][1];
				int y=parameters[num_of_actions-1][2];
				
				// The cell the unit occupies now is cleared, then its saved position is restored
				// and marked as holding it.
				Map.obj_type[Unit.Y[number]][Unit.X[number]]=Map.obj_none;
				
				Unit.X[number]=x;
				Unit.Y[number]=y;
				
				Map.obj_type[Unit.Y[number]][Unit.X[number]]=Map.obj_unit;
				Map.obj_number[Unit.Y[number]][Unit.X[number]]=number;
			break;
		}
		
		num_of_actions--;
		Players.players[Players.turns].recountBalance();
		
	}
}
