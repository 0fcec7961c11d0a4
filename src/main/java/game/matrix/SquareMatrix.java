/*
 * Builds and runs one grid formation of enemy creatures. The constructor fills numberX × numberY
 * slots, picks each slot's role (normal, special or super) at random, sets its type, shot, health
 * and colours from the matrix type, and derives the grid spacing, slot offsets and bounding area
 * from the largest creature. After that, initialUpdatePositions must run once before
 * placeCreaturesToPositions, because it marks empty slots dead and records the base widths that
 * later scaling reads. Each frame a MatrixMovement supplies target positions through
 * placeCreaturesToPositions, gameStep moves creatures from NONE through ALIVE or KILLED to DEAD,
 * and render draws them. The dead counter drives isDead.
 */
package game.matrix;

import android.graphics.PointF;
import android.graphics.RectF;

import app.CoreApplication;

import game.SeattleSpriteFactory;
import game.elements.Creature;
import game.elements.Element;
import game.elements.MultitexCreature;
import game.elements.MultitexElement;
import game.elements.Shot;
import game.geometry.Calculate;
import game.movement.TargetMover;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Arrays creatures, creatureSize and creaturePositions are parallel and share one slot index, i =
 * row * numberX + column.
 */
class SquareMatrix {

    /**
     * Gaps are added to the largest creature size to get the grid spacing; the constructor narrows
     * them for wide or tall grids.
     */
    private int creatureGapX = 20;
    private int creatureGapY = 10;
    private Creature[] creatures = null;
    private float[] creatureSize = null;
    private PointF[] creaturePositions = null;
    private float spacingX, spacingY;
    private final RectF matrixArea = new RectF();
    private RectF enterArea = new RectF(); // Где появляются
    private RectF leaveArea = new RectF(); // Куда уходят
    /**
     * Counts creatures that setDead has marked, including empty slots, so isDead can compare it
     * with creatures.length.
     */
    private int dead = 0;
    /**
     * Gate that stops NONE creatures from turning ALIVE even when their target is inside the enter
     * area.
     */
    private boolean canGoAlive = false;
    /**
     * The three lists hold disjoint slot indices, and each slot ends in exactly one of them.
     */
    private List<Integer> normalCreatures = new LinkedList<>();
    private List<Integer> specialCreatures = new LinkedList<>();
    private List<Integer> superCreatures = new LinkedList<>();
    /**
     * Cached centre of leaveArea; gameStep measures the 1500 out-of-range distance from it, so it
     * stays (0, 0) until setLeaveArea is called.
     */
    private PointF leaveCenter = new PointF();
    private int numberX, numberY;
    MultitexElement.Type matrixType;

    /**
     * matrixType is assigned before initSquareCreatureMatrix because that method reads it to
     * choose creature types; it also fills the final matrixArea in place.
     */
    SquareMatrix(int numberX, int numberY, MultitexElement.Type matrixType) {
        this.numberX = numberX;
        this.numberY = numberY;
        this.matrixType = matrixType;
        if (numberX >= 6)
            creatureGapX = 10;
        if (numberY >= 4)
            creatureGapY = 0;
        initSquareCreatureMatrix(numberX, numberY, matrixArea);
    }

    public PointF[] getCreaturePositions() { return creaturePositions; }

    public void setEnterArea(RectF enterArea) { this.enterArea = enterArea; }

    public void setLeaveArea(RectF leaveArea) {
        this.leaveArea = leaveArea;
        leaveCenter.x = leaveArea.centerX(); leaveCenter.y = leaveArea.centerY();
    }

    // Вернуть количество мертвых крипов
    public int getDead() { return dead; }

    public void setCanGoAlive(boolean canGoAlive) { this.canGoAlive = canGoAlive; }

    // Проверка того, что все мертвы
    public boolean isDead() { return getDead() == creatures.length; }
    float getSpacingX() { return spacingX; }
    float getSpacingY() { return spacingY; }
    RectF getMatrixArea() { return matrixArea; }
    Creature[] getCreatures() { return creatures; }
    /**
     * Only stores the value; initSquareCreatureMatrix runs only from the constructor, so creatures
     * already built keep their types and colours.
     */
    public void setMatrixType(MultitexElement.Type newVal) { matrixType = newVal; }

    /**
     * Slot i sits in column i % numberX and row i / numberX. In the alternative layout, even rows
     * (0, 2, …) shift left by half a spacing and leave column 0 null. For example, with numberX 4
     * and spacingX 50, row 0 gives null, 25, 75, 125 and row 1 gives 0, 50, 100, 150.
     */
    private PointF[] generateMatrixPositions(int numberX, int numberY, float spacingX, float spacingY, boolean isAlternative)
    {
        PointF[] positions = null;
        try {
            positions = new PointF[numberX * numberY];
            for (int i = 0; i < positions.length; i++) { // Значение пустое если в центре сдвоенные
                float gapX = i % numberX;
                float gapY = i / numberX;
                if (!isAlternative || gapY % 2 != 0) {
                    positions[i] = new PointF(gapX * spacingX, gapY * spacingY);
                } else if (gapX != 0) {
                    positions[i] = new PointF((float) (gapX - 0.5) * spacingX, gapY * spacingY);
                } else {
                    positions[i] = null;
                }
            }
        }
        catch (Exception e) {
            String msg = String.format(Locale.ENGLISH,
                    "SquareMatrix.generateMatrixPositions(%d, %d, %.1f, %.1f) err=%s",
                    numberX, numberY, spacingX, spacingY, e.getMessage());
            CoreApplication.logMsg(msg, true);
        }
        return positions;
    }

    private void initSquareCreatureMatrix(int numberX, int numberY, RectF contourArea) {
        try {
            creatures = new Creature[numberX * numberY];
            float creatureMaxWidth = 0;
            float creatureMaxHeight = 0;
            Arrays.fill(creatures, null);
            normalCreatures.clear();
            for (int i = 0; i < creatures.length; i++)
                normalCreatures.add(i);
            // Создаем особых и очень особых
            int numberOfSpecilalized = creatures.length / 4 + 1 + CoreApplication.rand.nextInt(3);
            specialCreatures.clear();
            for (int i = 0; i < numberOfSpecilalized; i++) {
                if (normalCreatures.size() == 0)
                    break;
                int cidx = CoreApplication.rand.nextInt(normalCreatures.size());
                specialCreatures.add(normalCreatures.get(cidx));
                // remove is called with an int index, so it removes by position rather than by the
                // Integer value.
                normalCreatures.remove(cidx);
            }
            // Создаем очень особых
            int numberOfSuperSpecilalized = creatures.length / 7 + CoreApplication.rand.nextInt(2);
            superCreatures.clear();
            for (int i = 0; i < numberOfSuperSpecilalized; i++) {
                // The loop stops once no normals are left, even if specials remain. So a 1 × 1
                // grid ends with its single creature special and never super.
                if (normalCreatures.size() == 0)
                    break;
                if (specialCreatures.size() > 0) {
                    int cidx = CoreApplication.rand.nextInt(specialCreatures.size());
                    superCreatures.add(specialCreatures.get(cidx));
                    specialCreatures.remove(cidx);
                }
                else {
                    int cidx = CoreApplication.rand.nextInt(normalCreatures.size());
                    superCreatures.add(normalCreatures.get(cidx));
                    normalCreatures.remove(cidx);
                }
            }
            for (int i = 0; i < creatures.length; i++) { // Количество созданий = количеству преобразуемых элементов
                MultitexElement.Type creatureType = MultitexElement.Type.NOTHING;
                boolean isNormal = normalCreatures.contains(i);
                boolean isSpecial = specialCreatures.contains(i);
                boolean isSuperSpecial = superCreatures.contains(i);
                // Types not listed here leave creatureType as NOTHING. MOUCHA and FISH matrices
                // use a different creature for normal slots than for special and super ones.
                switch (matrixType) {
                    case ALIEN: creatureType = MultitexElement.Type.ALIEN; break;
                    case MOUCHA: creatureType = (isNormal ? MultitexElement.Type.KOMAR : MultitexElement.Type.MOUCHA); break;
                    case FISH: creatureType = (isNormal ? MultitexElement.Type.FISH : MultitexElement.Type.FISH_BLUE_YELLOW); break;
                    case MEDUZA: creatureType = MultitexElement.Type.MEDUZA; break;
                    case CORONA: creatureType = MultitexElement.Type.CORONA; break;
                }
                Creature creature = SeattleSpriteFactory.createCreature(creatureType);
                creature.setState(Creature.State.NONE);
                creature.setTargetMover(new TargetMover(creature.getPosition()));
                // Roles can stack below. For ALIEN, super replaces the colour and shot and
                // multiplies the health again. For CORONA, each role sets its own shot.
                creature.setShotType(isNormal ? Shot.Type.LASER_ALIEN_1 : Shot.Type.LASER_ALIEN_2);
                creature.setDamageHalflife(0.5d);
                // The colours stay zero for FISH, since no branch below sets them.
                int newColor1 = 0, newColor2 = 0, newColor3 = 0;
                if (matrixType == MultitexElement.Type.ALIEN) {
                    newColor1 = 0xFF008000;
                    newColor2 = 0xFFFFFFFF;
                    newColor3 = 0x00000000;
                    if (isSpecial) {
                        newColor1 = 0xFFFF0000;
                        creature.setHealth(creature.getHealth() * 1.5f); // 150% от базовой жизни
                    }
                    if (isSuperSpecial) {
                        newColor1 = 0xFF0000FF;
                        creature.setShotType(Shot.Type.RADIOAKTIV_1);
                        creature.setHealth(creature.getHealth() * 2.5f); // 250% от базовой жизни
                    }
                }
                if (matrixType == MultitexElement.Type.CORONA) {
                    if (isSuperSpecial) creature.setShotType(Shot.Type.KORONA_3);
                    if (isSpecial) creature.setShotType(Shot.Type.KORONA_2);
                    if (isNormal) creature.setShotType(Shot.Type.KORONA_1);
                }
                if (matrixType == MultitexElement.Type.MOUCHA) {
                    newColor1 = isSuperSpecial ? 0xFFE0E000 : 0xFF80E000;
                    newColor2 = isSuperSpecial ? 0xFF800000 : 0xFF0040C0;
                    newColor3 = 0x80805000;
                }
                if (matrixType == MultitexElement.Type.KOMAR) {
                    newColor1 = isSuperSpecial ? 0xFFE0E000 : 0xFF80E000;
                    newColor2 = isSuperSpecial ? 0x80FF8000 : 0x8000FFFF;
                    newColor3 = 0x80805000;
                }
                if (matrixType == MultitexElement.Type.MEDUZA) {
                    newColor1 = isSuperSpecial ? 0xC000FF80 : (isSpecial ? 0x80EE2A7B : 0x80FFFF80);
                    newColor2 = isSuperSpecial ? 0xC0FF0000 : 0xFFC0C000;
                    newColor3 = isSuperSpecial ? 0xC0FFFF00 : 0x8000FF00;
                }
                if (matrixType == MultitexElement.Type.CORONA) {
                    newColor1 = isSuperSpecial ? 0xC000FF80 : (isSpecial ? 0xC0FF2A90 : 0x8060FF60);
                    newColor2 = isSuperSpecial ? 0xC0FF0000 : 0xFFC0C000;
                    newColor3 = isSuperSpecial ? 0x8000FF00 : 0xC0C00040;
                }
                creature.setColorTriple(newColor1, newColor2, newColor3);
                // The enlargement happens before the maxima below are taken, so the grid spacing
                // makes room for it.
                if (matrixType == MultitexElement.Type.MEDUZA && isSpecial) {
                    creature.getSize().x *= 1.1f;
                    creature.getSize().y *= 1.1f;
                }
                creatures[i] = creature;
                if (creatureMaxWidth < creature.getSize().x)
                    creatureMaxWidth = creature.getSize().x;
                if (creatureMaxHeight < creature.getSize().y)
                    creatureMaxHeight = creature.getSize().y;
            }
            // Spacing is the gap plus the largest creature size, so no neighbours overlap. For
            // example, a widest creature of 60 with creatureGapX 20 gives spacingX 80.
            spacingX = creatureGapX + creatureMaxWidth;
            spacingY = creatureMaxHeight + creatureGapY;
            // Теоретические позиции разметки
            boolean isAlternative = matrixType == MultitexElement.Type.MEDUZA ||
                    matrixType == MultitexElement.Type.CORONA ||
                    matrixType == MultitexElement.Type.MOUCHA ||
                    matrixType == MultitexElement.Type.FISH;
            creaturePositions = generateMatrixPositions(numberX, numberY, spacingX, spacingY, isAlternative);
            // Each slot gets a cell of spacing size centred on its position. For example, numberX
            // 5 with spacingX 80 spans x from -40 to 360.
            contourArea.set(-spacingX / 2, -spacingY / 2, spacingX * numberX - spacingX / 2, spacingY * numberY - spacingY / 2);
        }
        catch (Exception e) {
            String msg = String.format(Locale.ENGLISH, "SquareMatrix.initSquareCreatureMatrix(%d, %d) err=%s",
                    numberX, numberY, e.getMessage());
            CoreApplication.logMsg(msg, true);
        }
    }

    /**
     * Must run once, after construction and before placeCreaturesToPositions. A second call would
     * count the empty slots as dead again, and skipping it leaves creatureSize null, so placement
     * throws and only logs.
     */
    void initialUpdatePositions() // First match updating
    {
        creatureSize = new float[creatures.length];
        for (int cei = 0; cei < creatures.length; cei++) {
            if (isPositionEmpty(cei)) {
                // Пустышки делаем сразу мертвыми
                setDead(creatures[cei]);
            } else {
                // Base width, later multiplied by the movement's scale factor to get the drawn
                // size.
                creatureSize[cei] = creatures[cei].getSize().x;
            }
        }
    }

    /**
     * Every route to DEAD goes through here, so the counter matches the DEAD states. Setting DEAD
     * also keeps gameStep from counting the same creature again.
     */
    private void setDead(Creature creature) {
        creature.setState(Creature.State.DEAD);
        dead++;
    }

    /**
     * Null slots occur only in the alternative layout's even rows.
     */
    private boolean isPositionEmpty(int index) { return creaturePositions[index] == null; }

    // Установить все позиции а также если нужно и повороты
    void placeCreaturesToPositions(MatrixMovement currentMatrixMoveBehavior, float speed, double deltaTime) {
        // The first ALIVE rotatable creature computes its turn. Its flip and angle are then copied
        // to every later one, so the whole formation faces the same way.
        boolean rotSaved = false;
        boolean rotFlipped = false;
        float rotAngle = 0;
        // Declared outside the loop so the catch can log the failing index.
        int ei = 0;
        try {
            for (; ei < creatures.length; ei++) {
                if (isPositionEmpty(ei)) // Пустышки уже добавлены в мертвые
                    continue;
                // The returned array holds x, y, heading and a factor that is used both as the
                // size scale and as the alpha. NONE creatures get targets too, which is what lets
                // gameStep see them reach the enter area.
                float[] calculatedPosition = currentMatrixMoveBehavior.getPositionForOffset(creaturePositions[ei], ei);
                float newPositionX = calculatedPosition[0];
                float newPositionY = calculatedPosition[1];
                creatures[ei].getTargetPosition().set(newPositionX, newPositionY);
                creatures[ei].setGraphicSize(creatureSize[ei] * calculatedPosition[3]);
                creatures[ei].setAlpha(calculatedPosition[3]);

                if (creatures[ei] instanceof MultitexCreature) // Multitex не поворачиваются
                    continue;

                if (creatures[ei].getState() == Creature.State.ALIVE) {
                    if (rotSaved) {
                        creatures[ei].setFlipX(rotFlipped);
                        creatures[ei].setRotation(rotAngle);
                    } else {
                        // The heading is negated before it is passed on.
                        creatures[ei].setCreatureRotation(-calculatedPosition[2], speed, deltaTime);
                        rotFlipped = creatures[ei].getFlipX();
                        rotAngle = creatures[ei].getRotation();
                    }
                }
            }
        }
        catch (Exception e) {
            String msg = String.format(Locale.ENGLISH, "SquareMatrix.placeCreaturesToPositions() i=%d err=%s",
                    ei, e.getMessage());
            CoreApplication.logMsg(msg, true);
        }
    }

    void setSpeed(float normalMoveSpeed) {
        for (Creature creature : creatures) {
            // The random factor lies in [0.95, 1.05), so a speed of 100 becomes something between
            // 95 and 105. Every slot gets one, including empty ones.
            float rndSpeed = normalMoveSpeed * (1 + (CoreApplication.rand.nextFloat() * 2 - 1) * 0.05f); // 5% below and above of normal speed
            creature.setSpeed(rndSpeed);
        }
    }

    void render() {
        try {
            for (Creature creature : creatures) {
                // KILLED creatures are still drawn until gameStep sees their element DONE and
                // marks them DEAD.
                if (creature.getState() == Creature.State.ALIVE || creature.getState() == Creature.State.KILLED)
                    creature.render();
            }
        }
        catch (Exception e) {
            String msg = String.format(Locale.ENGLISH, "SquareMatrix.render() err=%s", e.getMessage());
            CoreApplication.logMsg(msg, true);
        }
    }

    /**
     * Moves each creature through its states. NONE becomes ALIVE once its target enters the entry
     * area, and only while canGoAlive is set. A target more than 1500 from the leave centre
     * becomes DEAD and adds to the dead count. ALIVE creatures whose target has left the
     * leave area are sent away. KILLED creatures count as dead once their element is DONE.
     */
    void gameStep(double deltaTime) {
        try {
            for (Creature creature : creatures) {
                // The state checks are separate ifs, not else-ifs, so a creature that turns ALIVE
                // here also gets its ALIVE step in the same pass.
                if (creature.getState() == Creature.State.NONE) {
                    if (canGoAlive && enterArea.contains(creature.getTargetPosition().x, creature.getTargetPosition().y)) {
                        // The real position jumps to the target so the creature appears exactly in
                        // its slot instead of flying in.
                        creature.getPosition().set(creature.getTargetPosition());
                        creature.setState(Creature.State.ALIVE);
                        creature.setFadeInterval(1);
                    } else if (Calculate.distance(creature.getTargetPosition(), leaveCenter) > 1500.0f) {
                        setDead(creature);
                        String msg = String.format(Locale.ENGLISH,
                                "SquareMatrix.gameStep(%.3f) creature %s out of range (%s)",
                                deltaTime, creature.getName(), creature.getTargetPosition().toString());
                        CoreApplication.logMsg(msg, true);
                    }
                }
                if (creature.getState() == Creature.State.ALIVE) {
                    if (!leaveArea.contains(creature.getTargetPosition().x, creature.getTargetPosition().y))
                        creature.leave();
                    creature.gameStep(deltaTime);
                }
                if (creature.getState() == Creature.State.KILLED) {
                    creature.gameStep(deltaTime);
                    if (creature.getElementState() == Element.State.DONE)
                        setDead(creature);
                }
            }
        }
        catch (Exception e) {
            String msg = String.format(Locale.ENGLISH, "SquareMatrix.gameStep(%.3f) err=%s", deltaTime, e.getMessage());
            CoreApplication.logMsg(msg, true);
        }
    }

    }
