/*
 * Holds one speed step (palier): a base speed vitesse, an offset suivant that sets its upper bound
 * and a margin marge that sets its alert threshold. getMax returns vitesse + suivant and getAlert
 * returns vitesse + marge; min and precedent are only stored. Paliers sort by vitesse.
 */
package com.cylevik.speedwarning;

public class Palier implements Comparable<Palier> {
	
	private int id;
	private int vitesse;
	private int suivant;
	private int marge;
	private int min;
	private int precedent;
	
	public Palier (int id, int vitesse, int suivant, int marge){
		this.id = id;
		this.vitesse = vitesse;
		this.suivant = suivant;
		this.marge = marge;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getVitesse() {
		return vitesse;
	}
	public void setVitesse(int vitesse) {
		this.vitesse = vitesse;
	}
	public int getSuivant() {
		return suivant;
	}
	public void setSuivant(int suivant) {
		this.suivant = suivant;
	}
	public int getMarge() {
		return marge;
	}
	public void setMarge(int marge) {
		this.marge = marge;
	}
	public int getMin() {
		return min;
	}
	public void setMin(int min) {
		this.min = min;
	}
	public int getPrecedent() {
		return precedent;
	}
	public void setPrecedent(int precedent) {
		this.precedent = precedent;
	}
	/**
	 * A suivant of 0 is replaced on this object by 1000000000 before adding. So vitesse 130 with
	 * suivant 0 gives 1000000130, and getSuivant returns 1000000000 afterwards.
	 */
	public int getMax(){
		if(getSuivant() == 0){
			setSuivant(1000000000);
		}
		return getVitesse() + getSuivant();
	}
	/**
	 * For example, vitesse 90 with marge 5 gives 95.
	 */
	public int getAlert(){
		return getVitesse() + getMarge();
	}
	
	/**
	 * Sorts ascending by vitesse: 50 against 90 gives -40.
	 */
	@Override
	public int compareTo(Palier otherPalier) {

		return  (getVitesse() - otherPalier.getVitesse() );

	}
	public boolean equals(Palier otherPalier) {

		return  (getVitesse() == otherPalier.getVitesse());

	}
}
