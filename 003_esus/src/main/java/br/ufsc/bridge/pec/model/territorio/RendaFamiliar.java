package br.ufsc.bridge.pec.model.territorio;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * Faixa de renda familiar (código da ficha domiciliar).
 */
@Entity
@Table(name = "tb_renda_familiar")
@Getter
@Setter
public class RendaFamiliar {

	/**
	 * The id is the domicile record's income code; it is assigned, never generated.
	 */
	@Id
	@Column(name = "co_renda_familiar")
	private Long id;
}
