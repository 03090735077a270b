package br.ufsc.bridge.pec.backend.integration.model.territorio;

/**
 * Novo endereço de um imóvel: os mesmos campos do endereço do cadastro de imóveis.
 */
public class EnderecoTerritorioDto extends EnderecoOldPecDto {
}
