/*
 * Groups the living-condition answers of a household record as a Lombok bean. Most answers are
 * Long ids, energy availability is a Boolean, and the room and resident counts are text.
 */
package br.gov.bradebex.esus.cds.transport.dto.cadastrodomiciliar;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CondicaoMoradiaTransport {

	private Long abastecimentoAgua;

	private Long areaProducaoRural;

	private Long destinoLixo;

	private Long formaEscoamentoBanheiro;

	private Long localizacao;

	private Long materialPredominanteParedesExtDomicilio;

	/**
	 * Held as a String, like nuMoradores, so this class does no parsing or range check.
	 */
	private String nuComodos;

	private String nuMoradores;

	private Long situacaoMoradiaPosseTerra;

	private Boolean stDisponibilidadeEnergiaEletrica;

	private Long tipoAcessoDomicilio;

	private Long tipoDomicilio;

	private Long aguaConsumoDomicilio;

	private Long tipoOrigemEnergiaEletrica;
}
